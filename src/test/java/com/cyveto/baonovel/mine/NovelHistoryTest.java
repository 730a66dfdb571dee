/*
 * Checks the reading history screen against rows written straight into the Room database: two
 * books read, a reading record for one and a shelf entry for the other. The screen is built only
 * after those rows exist. It opens a book in the reader and marks a row as shelved when a
 * ReadJoinBookEvent arrives. Finally 清空 empties the history table.
 */
package com.cyveto.baonovel.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.mine.ui.NovelHistoryActivity;
import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.event.ReadJoinBookEvent;
import com.cyveto.baonovel.reader.ui.ReadActivity;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.room.BookRecordBean;
import com.cyveto.baonovel.room.BookcaseBean;
import com.cyveto.baonovel.room.ReadHistoryBean;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 阅读历史: books read, newest first, with the chapter reached and the shelf mark; open, join, 清空. */
public class NovelHistoryTest extends MineTestBase {

    /**
     * The app's shared database; the helpers write into it as the reader and the shelf would.
     */
    private final BookDatabase db = BookDatabase.Companion.getBookDatabase();

    /** What the reader stores when it opens a book. */
    private void read(String id, String name) {
        ReadHistoryBean bean = new ReadHistoryBean();
        bean.setBook_id(id);
        bean.setBook_name(name);
        // Chapter count and pay type are filled in as the reader would store them; no assertion
        // reads them back.
        bean.setChapter_count("3");
        bean.setPay_type("0");
        db.readHistoryDao().insertReadHistory(bean);
    }

    /** What joining the shelf stores. */
    private BookcaseBean shelve(String id) {
        BookcaseBean bean = new BookcaseBean();
        bean.setBook_id(id);
        db.bookcaseDao().insertBookcase(bean);
        return bean;
    }

    @Test
    public void listsBooksReadOpensJoinsAndEmpties() {
        read("1001", "星河拾荒者");
        read("2001", "梨花落满庭");
        BookRecordBean record = new BookRecordBean();
        record.setBookId("1001");
        // The record holds the chapter index and its name; the list shows the name after 已读.
        record.setChapter(1);
        record.setChapterName("第二章 信标");
        db.bookDao().insertBookRecord(record);
        shelve("2001");

        NovelHistoryActivity screen = Robolectric.buildActivity(NovelHistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvHistory);
        assertEquals("梨花落满庭", text(row(list, 0), R.id.tvBookName));
        // 2001 is on the shelf, so its row shows the collected mark while 1001's does not.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvCollected).getVisibility());
        assertEquals("星河拾荒者", text(row(list, 1), R.id.tvBookName));
        assertEquals("已读: 第二章 信标", text(row(list, 1), R.id.tvBookRead));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tvCollected).getVisibility());

        row(list, 1).performClick();
        Intent read = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The reader is given the clicked book, 1001, from row 1.
        assertEquals("1001", ((CollBookBean) read.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK)).get_id());

        // The event carries the new shelf entry and tells the open screen to update row 1 without
        // a reload.
        EventBus.getDefault().post(new ReadJoinBookEvent(shelve("1001")));
        // Idles the main looper so any work posted by the event handler runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tvCollected).getVisibility());

        screen.findViewById(R.id.tvTitleEndGray).performClick();
        assertEquals("确认要清除所有历史记录？", text(popup(R.id.tvDialogContent)));
        popup(R.id.tvDialogSure).performClick();
        // Only the history table is checked after clearing.
        assertTrue(db.readHistoryDao().getAllReadHistoryEntity().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clNoData).getVisibility());
    }
}
