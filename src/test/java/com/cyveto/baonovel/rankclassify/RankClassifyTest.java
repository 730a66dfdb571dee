/*
 * Tests RankActivity's gender rank lists and ClassifyActivity's gender categories using helpers
 * shared from LibraryTest for pager pages, taps, idling and offline mode. Each test waits for a
 * list to fill, then drives SmartRefreshLayout load-more and checks that paging stops once a page
 * comes back empty. The failure tests run requests offline and check that the indicator returns to
 * idle and the failed page is asked for again. The last test recreates both activities and checks
 * that their pager pages reload.
 */
package com.cyveto.baonovel.rankclassify;

import static com.cyveto.baonovel.library.LibraryTest.idle;
import static com.cyveto.baonovel.library.LibraryTest.offline;
import static com.cyveto.baonovel.library.LibraryTest.started;
import static com.cyveto.baonovel.library.LibraryTest.page;
import static com.cyveto.baonovel.library.LibraryTest.row;
import static com.cyveto.baonovel.library.LibraryTest.tap;
import static com.cyveto.baonovel.library.LibraryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.cyveto.baonovel.AppTestBase;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.bookcase.ui.SearchActivity;
import com.cyveto.baonovel.library.ui.BookDetailsActivity;
import com.cyveto.baonovel.rankclassify.ui.ClassifyActivity;
import com.cyveto.baonovel.rankclassify.ui.RankActivity;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.SegmentTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** RankActivity's gender rank lists and ClassifyActivity's gender categories, each paging its books. */
public class RankClassifyTest extends AppTestBase {

    /**
     * Book name shown in the given row, laid out through LibraryTest.row.
     */
    private static String name(RecyclerView rv, int position) {
        return text(row(rv, position), R.id.tvBookName);
    }

    private static void settle(SmartRefreshLayout refresh) {
        // Idles and polls until the layout is back to RefreshState.None; autoLoadMore started
        // during an unfinished refresh or load would not begin a new request.
        waitUntil("refresh layout settles", () -> { idle(100); return refresh.getState() == RefreshState.None; });
    }

    @Test
    public void rankListsShowTopBooksRefreshAndPage() {
        RankActivity a = Robolectric.buildActivity(RankActivity.class).setup().get();
        View men = page(a.getSupportFragmentManager(), R.id.vpRank, 0);
        RecyclerView ranks = men.findViewById(R.id.rvRankType), books = men.findViewById(R.id.rvRankContent);
        // Waits for both the adapter count and the laid-out children so rows can be read straight
        // away.
        waitUntil("人气榜 books", () -> books.getAdapter().getItemCount() == 4 && books.getChildCount() == 4);
        assertEquals(4, ranks.getAdapter().getItemCount());
        int white = ContextCompat.getColor(a, R.color.white);
        // The selected rank type is the row with a white background.
        assertEquals(white, ((ColorDrawable) row(ranks, 0).getBackground()).getColor());
        assertEquals("青锋问道", name(books, 0));
        for (int i = 0; i < 4; i++)
            assertEquals("top-three badge of row " + i, i < 3 ? View.VISIBLE : View.GONE, row(books, i).findViewById(R.id.ivRank).getVisibility());

        SmartRefreshLayout refresh = men.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        // Page 2 adds two books: 4 becomes 6.
        waitUntil("page 2", () -> books.getAdapter().getItemCount() == 6);
        settle(refresh);
        // Page 3 is requested and comes back empty.
        refresh.autoLoadMore();
        settle(refresh);
        // After the empty page, autoLoadMore returns false.
        assertFalse("an empty page ends paging", refresh.autoLoadMore());

        tap(row(ranks, 1));
        // Switching lists starts again from a first page of 4 books, headed by 第七号仓库.
        waitUntil("新书榜 books", () -> { idle(100); return books.getAdapter().getItemCount() == 4 && name(books, 0).equals("第七号仓库"); });
        // The previously selected row loses its white background.
        assertTrue(white != ((ColorDrawable) row(ranks, 0).getBackground()).getColor());
        assertEquals(white, ((ColorDrawable) row(ranks, 1).getBackground()).getColor());
        settle(refresh);
        tap(row(ranks, 1));
        // Tapping the current list again starts no refresh, so the state stays None.
        assertEquals("tapping the picked list again does nothing", RefreshState.None, refresh.getState());
        // Switching lists turns paging back on after the previous list ended it.
        assertTrue("the new list pages again", refresh.autoLoadMore());
        waitUntil("新书榜 page 2", () -> books.getAdapter().getItemCount() == 6);
        settle(refresh);
        tap(row(books, 0));
        // Tapping the first 新书榜 row opens details for book 1005.
        assertEquals("1005", started(a, BookDetailsActivity.class).getStringExtra("BOOK_ID"));

        // The second segment is 女生 and moves the rank pager to page 1.
        tap(((SegmentTabLayout) a.findViewById(R.id.tabGender)).getTitleView(1));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vpRank)).getCurrentItem());
        RecyclerView women = page(a.getSupportFragmentManager(), R.id.vpRank, 1).findViewById(R.id.rvRankContent);
        waitUntil("女生 books", () -> women.getAdapter().getItemCount() == 4 && name(women, 0).equals("梨花落满庭"));
    }

    @Test
    public void classifyShowsEachGendersCategoriesAndPagesTheirBooks() {
        ClassifyActivity a = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        CommonTabLayout manTabs = a.findViewById(R.id.tabClassifyMan);
        // The 男生 categories arrive as three tabs.
        waitUntil("男生 categories", () -> manTabs.getTabCount() == 3);
        assertEquals("玄幻 都市 科幻", manTabs.getTitleView(0).getText() + " " + manTabs.getTitleView(1).getText() + " " + manTabs.getTitleView(2).getText());
        // Idles so the pager has created its fragments before page looks them up.
        idle(100);
        View xuanhuan = page(a.getSupportFragmentManager(), R.id.vpMan, 0);
        RecyclerView books = xuanhuan.findViewById(R.id.rvClassifyContent);
        waitUntil("玄幻 books", () -> books.getAdapter().getItemCount() == 2 && books.getChildCount() == 2);
        assertEquals("青锋问道", name(books, 0));
        SmartRefreshLayout refresh = xuanhuan.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        settle(refresh);
        // 玄幻's second page is empty, so paging ends and the list stays at 2 books.
        assertFalse("an empty page ends paging", refresh.autoLoadMore());
        assertEquals(2, books.getAdapter().getItemCount());

        tap(manTabs.getTitleView(1));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vpMan)).getCurrentItem());
        RecyclerView dushi = page(a.getSupportFragmentManager(), R.id.vpMan, 1).findViewById(R.id.rvClassifyContent);
        // Tab 1 moves the pager to the 都市 category, which loads its own two books.
        waitUntil("都市 books", () -> dushi.getAdapter().getItemCount() == 2 && name(dushi, 0).equals("小巷面馆"));

        tap(((CommonTabLayout) a.findViewById(R.id.tabGender)).getTitleView(1));
        // Switching to 女生 hides the male pager and shows the female category tabs.
        assertEquals(View.GONE, a.findViewById(R.id.vpMan).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tabClassifyWoman).getVisibility());
        CommonTabLayout womanTabs = a.findViewById(R.id.tabClassifyWoman);
        assertEquals("古言", womanTabs.getTitleView(0).getText().toString());
        idle(100);
        RecyclerView guyan = page(a.getSupportFragmentManager(), R.id.vpWoman, 0).findViewById(R.id.rvClassifyContent);
        waitUntil("古言 books", () -> guyan.getAdapter().getItemCount() == 2 && guyan.getChildCount() == 2);
        tap(row(guyan, 0));
        // The first 古言 book opens details for book 2001.
        assertEquals("2001", started(a, BookDetailsActivity.class).getStringExtra("BOOK_ID"));

        tap(a.findViewById(R.id.ivSearch));
        // The search icon starts SearchActivity.
        started(a, SearchActivity.class);
        tap(a.findViewById(R.id.ivBack));
        // Back finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRankRequestThatFailsClosesItsIndicatorAndIsAskedAgain() {
        RankActivity a = Robolectric.buildActivity(RankActivity.class).setup().get();
        View men = page(a.getSupportFragmentManager(), R.id.vpRank, 0);
        RecyclerView books = men.findViewById(R.id.rvRankContent);
        waitUntil("人气榜 books", () -> books.getAdapter().getItemCount() == 4);
        SmartRefreshLayout refresh = men.findViewById(R.id.refreshLayout);
        // Load-more fails while offline; settle passing shows the indicator was closed.
        offline(() -> {
            refresh.autoLoadMore();
            settle(refresh);
        });
        // Paging is still allowed after a failure.
        assertTrue(refresh.autoLoadMore());
        // The retry asks for page 2 again, so the count reaches 6 as on a first success; a skipped
        // page would not give this wait its pass.
        waitUntil("page 2, not page 3", () -> books.getAdapter().getItemCount() == 6);
    }

    @Test
    public void aCategoryRequestThatFailsClosesItsIndicator() {
        ClassifyActivity a = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        waitUntil("男生 categories", () -> ((CommonTabLayout) a.findViewById(R.id.tabClassifyMan)).getTabCount() == 3);
        idle(100);
        View xuanhuan = page(a.getSupportFragmentManager(), R.id.vpMan, 0);
        RecyclerView books = xuanhuan.findViewById(R.id.rvClassifyContent);
        waitUntil("玄幻 books", () -> books.getAdapter().getItemCount() == 2);
        SmartRefreshLayout refresh = xuanhuan.findViewById(R.id.refreshLayout);
        offline(() -> {
            // A refresh still starts while offline.
            assertTrue(refresh.autoRefresh());
            settle(refresh);
            refresh.autoLoadMore();
            settle(refresh);
        });
        // A failed refresh and load-more leave the two books already shown in place.
        assertEquals(2, books.getAdapter().getItemCount());
    }

    @Test
    public void rankAndCategoryPagesComeBackWhenTheSystemRecreatesTheScreen() {
        ActivityController<RankActivity> rank = Robolectric.buildActivity(RankActivity.class).setup();
        // Idles so the pages exist before the activity is recreated.
        idle(100);
        rank.recreate();
        // After recreation, the 女生 page at index 1 loads its books as well.
        RecyclerView women = page(rank.get().getSupportFragmentManager(), R.id.vpRank, 1).findViewById(R.id.rvRankContent);
        waitUntil("女生 books", () -> women.getAdapter().getItemCount() == 4 && name(women, 0).equals("梨花落满庭"));

        ActivityController<ClassifyActivity> classify = Robolectric.buildActivity(ClassifyActivity.class).setup();
        waitUntil("男生 categories", () -> ((CommonTabLayout) classify.get().findViewById(R.id.tabClassifyMan)).getTabCount() == 3);
        idle(100);
        classify.recreate();
        // Categories are fetched again after recreation before the category pages exist.
        waitUntil("男生 categories again", () -> ((CommonTabLayout) classify.get().findViewById(R.id.tabClassifyMan)).getTabCount() == 3);
        idle(100);
        RecyclerView dushi = page(classify.get().getSupportFragmentManager(), R.id.vpMan, 1).findViewById(R.id.rvClassifyContent);
        waitUntil("都市 books", () -> dushi.getAdapter().getItemCount() == 2 && name(dushi, 0).equals("小巷面馆"));
    }
}
