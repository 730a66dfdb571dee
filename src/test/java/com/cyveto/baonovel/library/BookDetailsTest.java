/*
 * Robolectric tests of BookDetailsActivity, opened either by a real tap through the library tab or
 * straight from an intent carrying BOOK_ID. The open helpers wait until the book name appears and
 * then idle, so work that follows the details answer can land before the assertions. The tests
 * check the shown fields, the recommendation batches, the catalogue order, the ReadActivity
 * intents and joining the shelf. A join is observed three ways: a JoinBookEvent on the default
 * EventBus, a new row in the Room bookcase table, and the bookcase API listing. The tap, idle,
 * row, started and text helpers come from LibraryTest, which also logs the user in through
 * MainActivity.
 */
package com.cyveto.baonovel.library;

import static com.cyveto.baonovel.library.LibraryTest.idle;
import static com.cyveto.baonovel.library.LibraryTest.row;
import static com.cyveto.baonovel.library.LibraryTest.started;
import static com.cyveto.baonovel.library.LibraryTest.tap;
import static com.cyveto.baonovel.library.LibraryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.AppTestBase;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.library.ui.BookDetailsActivity;
import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.event.JoinBookEvent;
import com.cyveto.baonovel.reader.ui.ReadActivity;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.room.BookcaseBean;
import com.cyveto.baonovel.room.BookcaseDao;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import com.cyveto.baonovel.utils.retrofit.HttpConfigKt;
import com.cyveto.baonovel.utils.retrofit.RetrofitApi;
import com.flyco.tablayout.SegmentTabLayout;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** BookDetailsActivity: the book, its recommendations, its catalogue, joining the shelf and reading. */
public class BookDetailsTest extends AppTestBase {

    /**
     * Collects every JoinBookEvent posted while it is registered. Tests register it after the
     * activity has opened, so only joins caused by their own tap are counted.
     */
    public static class JoinEvents {
        final List<JoinBookEvent> got = new ArrayList<>();

        @Subscribe
        public void on(JoinBookEvent e) {
            // Appends in delivery order, so got.get(0) is the first join seen.
            got.add(e);
        }
    }

    /**
     * From the 书库 tab (MainActivity logs the user in), taps the featured book of 男生热读. The configuration
     * stored at the user's last start has detail_recommend "on", as the stand-in's has.
     */
    private static BookDetailsActivity openFromLibrary() {
        // Set before the app starts, so the details screen finds the recommendation switch on, and
        // the test can expect clLike to be visible.
        SharedPreferencesTool.Companion.putSharedPreferences("DETAIL_RECOMMEND", "on");
        View page = LibraryTest.openLibrary();
        // Joining goes through the bookcase API, which needs the token the login stores, so this
        // waits for USER_TOKEN to be non-empty.
        waitUntil("login", () -> !SharedPreferencesTool.Companion.getSharedPreferencesString("USER_TOKEN").isEmpty());
        idle(1000);
        // Section row 1 is the rank section, whose featured cover is 青锋问道 according to
        // LibraryTest. The tap only records a launch.
        tap(row(page.findViewById(R.id.rvLibraryBook), 1).findViewById(R.id.ivBookCover));
        // Robolectric only records the start, so the recorded intent is built into a real activity
        // here.
        return open(started((Activity) page.getContext(), BookDetailsActivity.class));
    }

    private static BookDetailsActivity open(Intent intent) {
        BookDetailsActivity a = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        // tvBookName fills only once the details answer arrives. An unknown or unreachable book
        // never passes this wait, so those tests build the activity themselves.
        waitUntil("details", () -> text(a.getWindow().getDecorView(), R.id.tvBookName).length() > 0);
        // Extra looper time for requests that follow the details answer, before the caller
        // asserts.
        idle(500);
        return a;
    }

    private static BookDetailsActivity open(String bookId) {
        return open(new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra("BOOK_ID", bookId));
    }

    @Test
    public void detailsShowTheBookAndRecommendationsThatChange() {
        BookDetailsActivity a = openFromLibrary();
        View v = a.getWindow().getDecorView();
        assertEquals("青锋问道", text(v, R.id.tvBookName));
        assertEquals("萧寒", text(v, R.id.tvBookAuthor));
        // The count and its unit sit in separate views and read 282字 together.
        assertEquals("282字", text(v, R.id.tvWordNum) + text(v, R.id.tvWordUnit));
        assertEquals("玄幻", text(v, R.id.tvTypeName));
        assertEquals("连载", text(v, R.id.tvBookType));
        assertTrue(text(v, R.id.tvBookIntroduce2).startsWith("山村少年陆青"));
        assertEquals("本书共4章", text(v, R.id.tvChapterNum));
        waitUntil("cover", () -> ((ImageView) a.findViewById(R.id.ivCover)).getDrawable() != null);

        assertEquals(View.VISIBLE, a.findViewById(R.id.clLike).getVisibility());
        RecyclerView like = a.findViewById(R.id.rvLike);
        // Waits for both the adapter items and the laid-out children, because row() needs a bound
        // view holder.
        waitUntil("recommendations", () -> like.getAdapter().getItemCount() == 3 && like.getChildCount() == 3);
        String first = text(row(like, 0), R.id.tvBookName);
        tap(a.findViewById(R.id.tvChange));
        // tvChange asks for another batch, and a change in the first title is the sign that it
        // arrived.
        waitUntil("another batch", () -> !text(row(like, 0), R.id.tvBookName).equals(first));
        tap(row(like, 0));
        // Only the type of the started screen is checked. started() fails if nothing was launched.
        started(a, BookDetailsActivity.class);
    }

    @Test
    public void catalogueTabListsChaptersInEitherOrderAndOpensTheReader() {
        BookDetailsActivity a = open("1002");
        RecyclerView chapters = a.findViewById(R.id.rvChapter);
        waitUntil("chapters", () -> chapters.getAdapter().getItemCount() == 4);
        // Title view 1 is the catalogue tab. Switching to it hides the info block and shows the
        // chapter card.
        tap(((SegmentTabLayout) a.findViewById(R.id.segmentTabLayout)).getTitleView(1));
        assertEquals(View.GONE, a.findViewById(R.id.clInfo).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cvChapter).getVisibility());
        idle(100);
        assertEquals("第一章 断剑", text(row(chapters, 0), R.id.tvChapterName));
        // tvChapterOrder toggles the order. At first the list starts at 第一章 and the label reads
        // 倒序. One tap puts 第四章 first and changes the label to 正序, and a second tap restores the
        // first state.
        tap(a.findViewById(R.id.tvChapterOrder));
        idle(100);
        assertEquals("正序", text(a.getWindow().getDecorView(), R.id.tvChapterOrder));
        assertEquals("第四章 下山", text(row(chapters, 0), R.id.tvChapterName));
        tap(a.findViewById(R.id.tvChapterOrder));
        idle(100);
        assertEquals("倒序", text(a.getWindow().getDecorView(), R.id.tvChapterOrder));
        assertEquals("第一章 断剑", text(row(chapters, 0), R.id.tvChapterName));

        // Back in forward order, row 2 opens the reader at position 2, the chapter's index in the
        // catalogue.
        tap(row(chapters, 2));
        Intent read = started(a, ReadActivity.class);
        assertEquals(2, read.getIntExtra(ReadActivity.EXTRA_COLL_BOOK_POSITION, -1));
        assertEquals("1002", ((CollBookBean) read.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK)).get_id());
        // tvRead starts the reader at position 0 and passes the book with its title and a chapter
        // count of 4.
        tap(a.findViewById(R.id.tvRead));
        read = started(a, ReadActivity.class);
        assertEquals(0, read.getIntExtra(ReadActivity.EXTRA_COLL_BOOK_POSITION, -1));
        CollBookBean book = read.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK);
        assertEquals("青锋问道", book.getTitle());
        assertEquals(4, book.getChaptersCount());
    }

    @Test
    public void readingWaitsForTheCatalogue() {
        // Book 1999 gets no details, so open() would never finish its wait. The activity is built
        // directly, and the test only idles.
        BookDetailsActivity a = Robolectric.buildActivity(BookDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra("BOOK_ID", "1999")).setup().get();
        idle(1000);
        tap(a.findViewById(R.id.tvRead));
        assertNull("no catalogue for an unknown book, so no reader", shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void joinPutsTheBookOnTheShelf() {
        BookDetailsActivity a = openFromLibrary();
        JoinEvents events = new JoinEvents();
        // Registered after the activity opened, so only the event from this tap is counted.
        EventBus.getDefault().register(events);
        tap(a.findViewById(R.id.linJoin));
        // The label turning to 已加书架 marks the end of the join. Exactly one event must carry book
        // 1002.
        waitUntil("joined", () -> text(a.getWindow().getDecorView(), R.id.tvJoin).equals("已加书架"));
        assertEquals(1, events.got.size());
        assertEquals("1002", events.got.get(0).getBookcaseBean().getBook_id());
        List<BookcaseBean> rows = BookDatabase.Companion.getBookDatabase().bookcaseDao().getAllBookcaseEntity();
        assertEquals("1002", rows.get(rows.size() - 1).getBook_id());
        // The server's shelf, read as page 1 of size 10, also holds 1002 as a number.
        assertTrue(RetrofitApi.INSTANCE.getBOOKCASE_API().getBookcase(1, 10).blockingGet().getData().contains(1002));
    }

    @Test
    public void aBookAlreadyOnTheShelfIsNotJoinedAgain() {
        BookcaseDao dao = BookDatabase.Companion.getBookDatabase().bookcaseDao();
        BookcaseBean onShelf = new BookcaseBean();
        onShelf.setBook_id("1003");
        // A shelf row inserted before opening makes the screen start in the joined state.
        dao.insertBookcase(onShelf);
        BookDetailsActivity a = open("1003");
        assertEquals("已加书架", text(a.getWindow().getDecorView(), R.id.tvJoin));
        JoinEvents events = new JoinEvents();
        EventBus.getDefault().register(events);
        tap(a.findViewById(R.id.linJoin));
        idle(1000);
        assertTrue(events.got.isEmpty());
        // Still one row and no event, so tapping an already joined book does nothing.
        assertEquals(1, dao.getAllBookcaseEntity().size());
    }

    @Test
    public void joiningABookWhoseDetailsDidNotLoadStillPutsItOnTheShelf() {
        // Opens the library only to log in, because the join needs the token.
        LibraryTest.openLibrary();
        waitUntil("login", () -> !SharedPreferencesTool.Companion.getSharedPreferencesString("USER_TOKEN").isEmpty());
        String bookHost = HttpConfigKt.getBASE_NOVEL_URL();
        // Points the novel host at an unreachable address so the details request fails. The
        // finally restores it even if setup throws, so later tests reach the real host.
        HttpConfigKt.setBASE_NOVEL_URL("http://offline.invalid/novel/");
        BookDetailsActivity a;
        try {
            a = Robolectric.buildActivity(BookDetailsActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra("BOOK_ID", "1004")).setup().get();
            idle(1000);
        } finally {
            HttpConfigKt.setBASE_NOVEL_URL(bookHost);
        }
        // The details never loaded, so the name stays empty.
        assertEquals("", text(a.getWindow().getDecorView(), R.id.tvBookName));
        tap(a.findViewById(R.id.linJoin));
        waitUntil("joined", () -> text(a.getWindow().getDecorView(), R.id.tvJoin).equals("已加书架"));
        List<BookcaseBean> rows = BookDatabase.Companion.getBookDatabase().bookcaseDao().getAllBookcaseEntity();
        // The join still stores 1004, the BOOK_ID from the intent.
        assertEquals("1004", rows.get(rows.size() - 1).getBook_id());
    }
}
