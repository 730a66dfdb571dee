/*
 * Checks the book cache screen. With nothing cached it shows the empty view and refuses to clear.
 * After two books are cached it lists them newest first, and 清空 removes both the database rows and
 * the chapter files. The screen is built only after cached has run, so it reads the new rows when
 * it starts.
 */
package com.cyveto.baonovel.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.mine.ui.NovelCacheActivity;
import com.cyveto.baonovel.reader.util.BookManager;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.room.NovelCacheBean;
import com.cyveto.baonovel.room.NovelCacheDao;
import org.junit.Test;
import org.robolectric.Robolectric;

/** 书籍缓存: the books the reader cached, newest first, and 清空. */
public class NovelCacheTest extends MineTestBase {

    /** What the reader leaves when it opens a book: a cache row and the chapter file. */
    private static void cached(NovelCacheDao dao, String id, String name, String chapter) {
        NovelCacheBean bean = new NovelCacheBean();
        bean.setBook_id(id);
        bean.setBook_name(name);
        dao.insertNovelCache(bean);
        // Writes a chapter file so clearing can be checked through BookManager.isChapterCached.
        BookManager.saveChapterInfo(id, chapter, "text");
    }

    @Test
    public void listsCachedBooksNewestFirstAndEmptiesThem() {
        NovelCacheActivity empty = Robolectric.buildActivity(NovelCacheActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.clNoData).getVisibility());
        empty.findViewById(R.id.tvTitleEndGray).performClick();
        // With an empty list, no confirmation popup is shown.
        assertNull("nothing to clear", popup(R.id.tvDialogSure));

        NovelCacheDao dao = BookDatabase.Companion.getBookDatabase().novelCacheDao();
        cached(dao, "1001", "星河拾荒者", "第一章 废船");
        cached(dao, "2001", "梨花落满庭", "第一章 梨花");
        NovelCacheActivity screen = Robolectric.buildActivity(NovelCacheActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvNovelCache);
        // 2001 was inserted last and is listed first.
        assertEquals("梨花落满庭", text(row(list, 0), R.id.tvBookName));
        assertEquals("星河拾荒者", text(row(list, 1), R.id.tvBookName));

        screen.findViewById(R.id.tvTitleEndGray).performClick();
        assertEquals("确认要清空所有书籍缓存？", text(popup(R.id.tvDialogContent)));
        popup(R.id.tvDialogSure).performClick();
        // Clearing deletes each book's chapter files as well as the list rows.
        assertFalse(BookManager.isChapterCached("1001", "第一章 废船"));
        assertFalse(BookManager.isChapterCached("2001", "第一章 梨花"));
        assertTrue(dao.getAllNovelCacheEntity().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clNoData).getVisibility());
        // The open screen switches to the empty view after clearing without being reopened.
        assertEquals(View.GONE, list.getVisibility());
    }
}
