/*
 * Robolectric tests of the library tab inside MainActivity and of ColumnActivity, plus static
 * helpers that other test classes import. openLibrary marks the protocol agreed, reinitialises the
 * app and its shared tab fragments, and starts MainActivity. It then taps the second bottom tab
 * and waits for the channel tabs and the first channel's sections, returning that page view as the
 * base for most tests. Other helpers tap a view and drain the main looper, advance the looper
 * clock, fetch bound rows and checked launch intents, and swap the file host for an unreachable
 * one to force failures. mainController keeps the last MainActivity so a test can recreate it.
 */
package com.cyveto.baonovel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.cyveto.baonovel.library.adapter.LibraryBookTypeAdapter;
import com.cyveto.baonovel.library.api.bean.ChannelListResponse;
import com.cyveto.baonovel.AppTestBase;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.base.MyApp;
import com.cyveto.baonovel.bookcase.ui.BookcaseFragment;
import com.cyveto.baonovel.bookcase.ui.SearchActivity;
import com.cyveto.baonovel.library.ui.BookDetailsActivity;
import com.cyveto.baonovel.library.ui.ColumnActivity;
import com.cyveto.baonovel.library.ui.LibraryFragment;
import com.cyveto.baonovel.mine.ui.MineFragment;
import com.cyveto.baonovel.rankclassify.ui.ClassifyActivity;
import com.cyveto.baonovel.rankclassify.ui.RankActivity;
import com.cyveto.baonovel.start.ui.MainActivity;
import com.cyveto.baonovel.start.ui.WebViewActivity;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import com.cyveto.baonovel.utils.retrofit.HttpConfigKt;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.SlidingTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The 书库 tab: channels, banner, panels, sections, refresh and search; a section's column list. */
public class LibraryTest extends AppTestBase {

    /** Clicks v (or the ancestor that takes the click) and lets the main looper run. */
    public static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // The loop above climbs to the nearest ancestor that has a click listener, so tapping an
        // inner image or text clicks its row, and it throws if no ancestor has one. idle(0) then
        // runs tasks posted by the click without moving the clock.
        v.performClick();
        idle(0);
    }

    public static void idle(long millis) {
        // The main looper is paused under Robolectric. This moves its clock forward by millis and
        // runs every task that falls due, so delayed work such as the banner's turn fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static View row(RecyclerView rv, int position) {
        // The position must be bound on screen. Otherwise findViewHolderForAdapterPosition gives
        // null and this throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The view of page position of a FragmentPagerAdapter on the pager pagerId. */
    public static View page(FragmentManager fm, int pagerId, int position) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>.
        // requireView throws if that fragment has no view yet.
        return fm.findFragmentByTag("android:switcher:" + pagerId + ":" + position).requireView();
    }

    /** The next activity a started, checked to be of type. */
    public static Intent started(Activity a, Class<?> type) {
        // Consumes the recorded launch, so two calls check two starts in order.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int span(View section, int rvId) {
        // The cast also checks that the section's list uses a grid, since any other layout manager
        // throws ClassCastException here.
        return ((GridLayoutManager) ((RecyclerView) section.findViewById(rvId)).getLayoutManager()).getSpanCount();
    }

    private static boolean linear(View section, int orientation) {
        RecyclerView.LayoutManager lm = ((RecyclerView) section.findViewById(R.id.rvLibraryBook1)).getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids are excluded first. Only a plain
        // linear manager in the given orientation counts.
        return !(lm instanceof GridLayoutManager) && ((LinearLayoutManager) lm).getOrientation() == orientation;
    }

    /** The MainActivity that openLibrary started. */
    static ActivityController<MainActivity> mainController;

    /** Runs steps while the static file host cannot be reached, as when the network drops. */
    public static void offline(Runnable steps) {
        String host = HttpConfigKt.getBASE_FILE_URL();
        // Only the file host changes, and the finally restores it even when an assertion inside
        // steps fails.
        HttpConfigKt.setBASE_FILE_URL("http://offline.invalid/file/");
        try {
            steps.run();
        } finally {
            HttpConfigKt.setBASE_FILE_URL(host);
        }
    }

    /** Waits until refresh and load-more have both finished. */
    public static void settle(SmartRefreshLayout refresh) {
        // Idling inside the condition keeps the layout's animations and callbacks running while
        // waiting. State None means it is neither refreshing nor loading more.
        waitUntil("refresh layout settles", () -> { idle(100); return refresh.getState() == RefreshState.None; });
    }

    /** A returning user (protocol agreed) starts the app and opens the 书库 tab; returns the 精选 channel page. */
    public static View openLibrary() {
        // Stored before initProject and MainActivity run, so they see a user who has already
        // agreed.
        SharedPreferencesTool.Companion.putSharedPreferences("USER_PROTOCOL_IS_AGREE", true);
        // HOST_BASE is seeded from the current file host before initProject reads the stored
        // preferences.
        SharedPreferencesTool.Companion.putSharedPreferences("HOST_BASE", HttpConfigKt.getBASE_FILE_URL());
        MyApp.Companion.initProject();
        // MainActivity's pager holds these shared instances: a fresh app process has new ones.
        BookcaseFragment.Companion.setSBookcaseFragment(new BookcaseFragment());
        LibraryFragment.Companion.setSLibraryFragment(new LibraryFragment());
        MineFragment.Companion.setSMineFragment(new MineFragment());
        // setup() brings MainActivity to the resumed state. The controller is kept in
        // mainController for recreate().
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // Title view 1 of the bottom tab bar is the 书库 tab.
        tap(((CommonTabLayout) mainController.get().findViewById(R.id.commonTabLayout)).getTitleView(1));
        LibraryFragment library = LibraryFragment.Companion.getSLibraryFragment();
        // Three channel tabs mean the channel list has arrived.
        waitUntil("channel tabs", () -> ((SlidingTabLayout) library.requireView().findViewById(R.id.tabType)).getTabCount() == 3);
        // Lets the pager attach its first page fragment before page() looks up its tag.
        idle(0);
        View page = page(library.getChildFragmentManager(), R.id.viewPager, 0);
        RecyclerView sections = page.findViewById(R.id.rvLibraryBook);
        // Needs both the adapter data and laid-out rows, so callers can use row() straight away.
        waitUntil("sections", () -> sections.getAdapter().getItemCount() > 0 && sections.getChildCount() > 0);
        return page;
    }

    @Test
    public void channelPageShowsBannerPanelsAndSectionsByDirection() {
        View page = openLibrary();
        SlidingTabLayout tabs = LibraryFragment.Companion.getSLibraryFragment().requireView().findViewById(R.id.tabType);
        // Tab order is 精选, 男生, 女生.
        assertEquals("精选 男生 女生", tabs.getTitleView(0).getText() + " " + tabs.getTitleView(1).getText() + " " + tabs.getTitleView(2).getText());

        ConvenientBanner<?> banner = page.findViewById(R.id.banner);
        ViewPager bannerPager = (ViewPager) banner.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(3, bannerPager.getAdapter().getCount());
        idle(3000);
        // After 3000 ms of looper time the banner has moved exactly one item, from 0 to 1.
        assertEquals("the banner turns", 1, bannerPager.getCurrentItem());

        RecyclerView panels = page.findViewById(R.id.rvClassification);
        // Panels lie in two columns: row 0 is 分类 and row 3 is 新书.
        assertEquals(2, ((GridLayoutManager) panels.getLayoutManager()).getSpanCount());
        assertEquals("分类", text(row(panels, 0), R.id.tvClassification));
        assertEquals("新书", text(row(panels, 3), R.id.tvClassification));

        RecyclerView sections = page.findViewById(R.id.rvLibraryBook);
        // Five sections, each laid out by its direction. row_color is a horizontal strip, rank
        // features its first book and puts the rest in 4 columns, cat uses a 2-column grid, row a
        // 3-column grid, and list a vertical list.
        assertEquals(5, sections.getAdapter().getItemCount());
        assertEquals("主编推荐", text(row(sections, 0), R.id.tvTypeName1));
        assertTrue("row_color: a horizontal strip", linear(row(sections, 0), RecyclerView.HORIZONTAL));
        assertEquals("rank: the first book featured", "青锋问道", text(row(sections, 1), R.id.tvBookTitle));
        assertEquals("rank: the rest in 4 columns", 4, span(row(sections, 1), R.id.rvLibraryBook2));
        assertEquals(4, ((RecyclerView) row(sections, 1).findViewById(R.id.rvLibraryBook2)).getAdapter().getItemCount());
        assertEquals("cat", 2, span(row(sections, 2), R.id.rvLibraryBook3));
        assertEquals("row", 3, span(row(sections, 3), R.id.rvLibraryBook1));
        assertTrue("list: a vertical list", linear(row(sections, 4), RecyclerView.VERTICAL));
    }

    @Test
    public void bannerAndPanelTapsOpenTheirTargets() {
        View page = openLibrary();
        Activity main = (Activity) page.getContext();
        ViewPager bannerPager = (ViewPager) ((ConvenientBanner<?>) page.findViewById(R.id.banner)).getChildAt(0);
        // Banner item 0 links to book 1001 and opens its details.
        tap(bannerPager.getChildAt(0).findViewById(R.id.ivBanner));
        assertEquals("1001", started(main, BookDetailsActivity.class).getStringExtra("BOOK_ID"));
        bannerPager.setCurrentItem(2, false);
        idle(0);
        // After jumping to item 2 without animation, several pages may be attached. The page whose
        // left edge equals the scroll offset is the one on screen.
        for (int i = 0; i < bannerPager.getChildCount(); i++)
            if (bannerPager.getChildAt(i).getLeft() == bannerPager.getScrollX()) tap(bannerPager.getChildAt(i).findViewById(R.id.ivBanner));
        // Item 2 opens a web page titled 阅读活动, with a URL ending in the file host's event page.
        Intent web = started(main, WebViewActivity.class);
        assertEquals("阅读活动", web.getStringExtra("AGREEMENT"));
        assertTrue(web.getStringExtra("AGREEMENT_URL").endsWith("/file/page/event.html"));

        RecyclerView panels = page.findViewById(R.id.rvClassification);
        // Panel 0 opens the classify screen and panel 1 the rank screen. Panel 2 opens a column
        // with CHAN_ID 104 named 完结.
        tap(row(panels, 0));
        started(main, ClassifyActivity.class);
        tap(row(panels, 1));
        started(main, RankActivity.class);
        tap(row(panels, 2));
        Intent column = started(main, ColumnActivity.class);
        assertEquals("104", column.getStringExtra("CHAN_ID"));
        assertEquals("完结", column.getStringExtra("CHAN_NAME"));
    }

    @Test
    public void pullRefreshesThePageAndSearchIconOpensSearch() {
        View page = openLibrary();
        SmartRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        // autoRefresh returns true only when it starts a refresh.
        assertTrue(refresh.autoRefresh());
        // The spinner closes only when the page's new answer arrives.
        waitUntil("refresh finished", () -> { idle(100); return refresh.getState() == RefreshState.None; });
        assertEquals("a refresh replaces the sections", 5, ((RecyclerView) page.findViewById(R.id.rvLibraryBook)).getAdapter().getItemCount());

        tap(LibraryFragment.Companion.getSLibraryFragment().requireView().findViewById(R.id.ivSearch));
        started((Activity) page.getContext(), SearchActivity.class);
    }

    @Test
    public void sectionMoreOpensItsColumnWhichPagesUntilEmpty() {
        View page = openLibrary();
        View more = row(page.findViewById(R.id.rvLibraryBook), 4).findViewById(R.id.tvTypeMore1);
        // The two taps happen with no clock time between them, because tap idles 0 ms, so the
        // second falls inside the first one's guard.
        tap(more);
        tap(more);
        Intent intent = started((Activity) page.getContext(), ColumnActivity.class);
        assertNull("a second quick tap is ignored", shadowOf((Activity) page.getContext()).getNextStartedActivity());

        // The recorded intent builds the column, carrying the channel of the list section, 完结精品.
        ColumnActivity column = Robolectric.buildActivity(ColumnActivity.class, intent).setup().get();
        assertEquals("完结精品", text(column.findViewById(R.id.commonTitle), R.id.tvTitleCenter));
        RecyclerView books = column.findViewById(R.id.rvColumn);
        // Page 1 holds 4 books and page 2 adds 1, making 5. Page 3 adds none.
        waitUntil("page 1", () -> books.getAdapter().getItemCount() == 4);
        SmartRefreshLayout refresh = column.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        waitUntil("page 2", () -> books.getAdapter().getItemCount() == 5);
        // Lets the page-2 load fully finish before the next load-more is asked for.
        idle(1000);
        refresh.autoLoadMore();
        waitUntil("empty page 3", () -> { idle(100); return refresh.getState() == RefreshState.None; });
        assertEquals(5, books.getAdapter().getItemCount());
        // After the empty page, load-more is switched off, so autoLoadMore refuses with false and
        // sends no request.
        assertFalse("no more pages are asked for", refresh.autoLoadMore());
        // Row 4, the fifth book, came from page 2 and still opens details.
        tap(row(books, 4));
        started(column, BookDetailsActivity.class);
    }

    @Test
    public void channelPagesComeBackWhenTheSystemRecreatesTheScreen() {
        openLibrary();
        // recreate() destroys and rebuilds MainActivity as on a configuration change. The rebuilt
        // fragments are looked up through the fragment manager, not through the shared statics set
        // in openLibrary.
        mainController.recreate();
        waitUntil("the restored 精选 page shows its sections", () -> {
            for (Fragment f : mainController.get().getSupportFragmentManager().getFragments()) {
                Fragment p = f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
                // Only the LibraryFragment's first pager page counts, and only once its view
                // exists.
                if (f instanceof LibraryFragment && p != null && p.getView() != null) {
                    RecyclerView.Adapter<?> sections = ((RecyclerView) p.requireView().findViewById(R.id.rvLibraryBook)).getAdapter();
                    return sections != null && sections.getItemCount() == 5;
                }
            }
            return false;
        });
    }

    @Test
    public void aSectionWithoutBooksShowsNothingOfTheRowItReuses() {
        RecyclerView sections = openLibrary().findViewById(R.id.rvLibraryBook);
        LibraryBookTypeAdapter adapter = (LibraryBookTypeAdapter) sections.getAdapter();
        LibraryBookTypeAdapter.ViewHolder holder = (LibraryBookTypeAdapter.ViewHolder) sections.findViewHolderForAdapterPosition(3);
        // Row 3 holds the row section. The empty entry copies its direction, so the same kind of
        // row layout is bound, but it has no books.
        ChannelListResponse.ChanDTO books = adapter.getDataList().get(3), empty = new ChannelListResponse.ChanDTO();
        empty.setDirection(books.getDirection());
        empty.setChan_name("空栏目");
        adapter.getDataList().set(3, empty);
        // Rebinding the existing holder directly reuses the row view that already showed books, so
        // hiding must not depend on a fresh view.
        adapter.onBindViewHolder(holder, 3);
        assertEquals("新书速递 is not shown for it", View.GONE, holder.itemView.getVisibility());
        adapter.getDataList().set(3, books);
        // Restoring the books and binding again must make the same view visible.
        adapter.onBindViewHolder(holder, 3);
        assertEquals(View.VISIBLE, holder.itemView.getVisibility());
    }

    @Test
    public void aColumnRequestThatFailsClosesItsIndicator() {
        // Opened directly with channel 104, without openLibrary, so no login has run.
        ColumnActivity column = Robolectric.buildActivity(ColumnActivity.class, new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class)
                .putExtra("CHAN_ID", "104").putExtra("CHAN_NAME", "完结")).setup().get();
        RecyclerView books = column.findViewById(R.id.rvColumn);
        waitUntil("page 1", () -> books.getAdapter().getItemCount() == 4 && books.getChildCount() == 4);
        SmartRefreshLayout refresh = column.findViewById(R.id.refreshLayout);
        // With the file host unreachable, a load-more and then a refresh both fail. settle shows
        // that each still returns the layout to None.
        offline(() -> {
            refresh.autoLoadMore();
            settle(refresh);
            assertTrue(refresh.autoRefresh());
            settle(refresh);
        });
        // The failed refresh leaves no rows on screen.
        assertEquals("the emptied list shows no rows", 0, books.getChildCount());
        // With the host restored, a new refresh brings back the 4 books of page 1.
        assertTrue(refresh.autoRefresh());
        waitUntil("page 1 again", () -> books.getAdapter().getItemCount() == 4 && books.getChildCount() == 4);
    }
}
