/*
 * Checks the 我的 tab after a fresh login: the user header, the ad-free deadlines written to
 * preferences from the registration time, a promoted-book popup offered once, the function grid
 * and the share cell. Each test starts from openMine in MineTestBase. reload clears
 * SPLASH_USER_TIME and waits for it to be written again, which proves that a pull-to-refresh or a
 * LoginEvent caused another user load.
 */
package com.cyveto.baonovel.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.mine.ui.FeedbackActivity;
import com.cyveto.baonovel.mine.ui.NovelCacheActivity;
import com.cyveto.baonovel.mine.ui.NovelHistoryActivity;
import com.cyveto.baonovel.mine.ui.SettingActivity;
import com.cyveto.baonovel.mine.ui.SexSelectionActivity;
import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.ui.ReadActivity;
import com.cyveto.baonovel.start.event.LoginEvent;
import com.cyveto.baonovel.start.ui.MainActivity;
import com.cyveto.baonovel.start.ui.WebViewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.text.SimpleDateFormat;
import java.time.Duration;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** The 我的 tab: user header, ad-free deadlines, refresh, promoted book, function grid and share. */
public class MineTest extends MineTestBase {

    /** Clears a deadline, reloads the user as told, and waits for the deadline to be stored again. */
    private static void reload(Runnable how) {
        // Clearing first gives the later non-zero check a meaning; otherwise the value from the
        // first load would satisfy it at once.
        PREFS.clearPreference("SPLASH_USER_TIME");
        how.run();
        // Advances the main looper by two seconds so delayed work, such as the refresh starting
        // its request, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil("user reloaded", () -> PREFS.getSharedPreferencesLong("SPLASH_USER_TIME", 0) != 0);
    }

    private static void pull() {
        ((SmartRefreshLayout) mine(R.id.refreshLayout)).autoRefresh();
    }

    @Test
    public void showsTheUserAndStoresAdFreeDeadlinesOnEachLoad() throws Exception {
        openMine();
        assertEquals("书友10001", text(mine(R.id.tvName)));
        assertEquals("ID: 10001", text(mine(R.id.tvID)));
        waitUntil("avatar", () -> ((ImageView) mine(R.id.ivAvatar)).getDrawable() != null);
        // USER_CREATE_TIME is stored as text to the minute, so deadlines are compared against that
        // parsed value, not the current clock.
        long registered = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(PREFS.getSharedPreferencesString("USER_CREATE_TIME")).getTime();
        // The splash deadline is registration plus one hour: the configuration's 3600 free seconds
        // (shown in SettingTest) times 1000.
        assertEquals(registered + 3600_000L, PREFS.getSharedPreferencesLong("SPLASH_USER_TIME", 0));
        for (String ad : new String[] {"BANNER", "REWARD", "SLOT", "INTERSTITIAL", "REWARD_READING_ALOUD", "REWARD_AUTO_SCROLL",
                "REWARD_CACHE", "REWARD_SLOT"}) {
            // Each *_FREE_TIME is in seconds; e.g. 3600 gives registered + 3,600,000 ms. A missing
            // key reads as 0, so that deadline equals the registration time.
            long free = PREFS.getSharedPreferencesInt(ad + "_FREE_TIME", 0) * 1000L;
            assertEquals(ad, registered + free, PREFS.getSharedPreferencesLong(ad + "_USER_TIME", 0));
        }
        // Both a pull-to-refresh and a LoginEvent must lead to a fresh user load.
        reload(MineTest::pull);
        reload(() -> EventBus.getDefault().post(new LoginEvent()));
    }

    @Test
    public void offersThePromotedBookOnceAndOpensItInTheReader() {
        MainActivity main = openMine();
        // The promotion is shown as a popup window some time after loading, so it is polled for.
        waitUntil("promotion", () -> popup(R.id.tvRead) != null);
        assertEquals("灯下城", text(popup(R.id.tvRead).getRootView(), R.id.tvBookName));
        popup(R.id.tvRead).performClick();
        // Tapping read closes the popup.
        assertNull(popup(R.id.tvRead));
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1003", ((CollBookBean) read.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK)).get_id());
        // The reader is asked to open the promoted book at position 2.
        assertEquals(2, read.getIntExtra(ReadActivity.EXTRA_COLL_BOOK_POSITION, 0));
        reload(MineTest::pull);
        // Another load does not bring the popup back, so the offer is remembered.
        assertNull("offered once", popup(R.id.tvRead));
    }

    @Test
    public void gridAndSettingOpenTheirScreens() {
        MainActivity main = openMine();
        RecyclerView grid = (RecyclerView) mine(R.id.rvFunction);
        String[] cells = {"阅读偏好", "书籍缓存", "阅读历史", "分享", "意见反馈"};
        Class<?>[] screens = {SexSelectionActivity.class, NovelCacheActivity.class, NovelHistoryActivity.class,
                WebViewActivity.class, FeedbackActivity.class};
        // With sharing on, the grid has exactly these five cells in this order.
        assertEquals(cells.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i], text(row(grid, i), R.id.tvFunction));
            row(grid, i).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the activity its own tap started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        mine(R.id.ivSetting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareCellOpensTheShareUrl() {
        MainActivity main = openMine();
        row((RecyclerView) mine(R.id.rvFunction), 3).performClick();
        WebViewActivity web = (WebViewActivity) open(shadowOf(main).getNextStartedActivity());
        assertEquals("分享", text(web.findViewById(R.id.tvTitleCenter)));
        // The share page URL is built from HOST_BASE, which the configuration load stored.
        assertEquals(PREFS.getSharedPreferencesString("HOST_BASE") + "page/share.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void shareCellIsHiddenWhenSwitchedOff() {
        // The override runs after the configuration is stored and before MainActivity is built, so
        // the grid is made with MY_SHARE_URL set to off.
        openMine(() -> PREFS.putSharedPreferences("MY_SHARE_URL", "off"));
        RecyclerView grid = (RecyclerView) mine(R.id.rvFunction);
        assertEquals(4, grid.getAdapter().getItemCount());
        // The share cell is dropped, moving 意见反馈 from index 4 to 3.
        assertEquals("意见反馈", text(row(grid, 3), R.id.tvFunction));
    }
}
