/*
 * Shared setup for the reader tests. Before each test it clears preferences, agrees to the
 * protocol and runs StartActivity until the server config and the ad rows are stored, then records
 * an hour of reading. open() launches ReadActivity on a fixed book and waits for its first page.
 * The helpers send touches through the decor view, step the main looper and look up popup views,
 * so tests act as a user would. After each test the reader is destroyed and its background threads
 * are stopped before the next setup runs.
 */
package com.cyveto.baonovel.reader.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import com.cyveto.baonovel.AppTestBase;
import com.cyveto.baonovel.base.MyApp;
import com.cyveto.baonovel.reader.PageLoader;
import com.cyveto.baonovel.reader.bean.CollBookBean;
import com.cyveto.baonovel.reader.dialog.ReadSpeedDialog;
import com.cyveto.baonovel.room.BookDatabase;
import com.cyveto.baonovel.start.ui.StartActivity;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A returning user: the start screen has stored the server's config and ads, and reading time is past the ads' free read time. */
public abstract class ReaderJobBase extends AppTestBase {
    /**
     * Set by open(); it stays null when a test never opens the reader, and leave() checks for
     * that.
     */
    ActivityController<ReadActivity> reader;
    ReadActivity activity;
    PageLoader loader;

    @Before
    public void returningUser() {
        // Starts from empty preferences so that nothing from an earlier test carries over.
        SharedPreferencesTool.Companion.clearPreference();
        // Static, so it outlives each test within the JVM; it is reset here and again in leave().
        ReadSpeedDialog.sIsReadSpeed = false;
        put("USER_PROTOCOL_IS_AGREE", true);
        MyApp.Companion.initProject();
        Robolectric.buildActivity(StartActivity.class).setup();
        // SLOT_IGNORE_TIME in preferences and the ad rows in Room both come from the start
        // screen's requests, so waiting on both means config and ads are present.
        waitUntil("config and ads", () -> !pref("SLOT_IGNORE_TIME").isEmpty()
                && !BookDatabase.Companion.getBookDatabase().adConfigurationDao().getAllAdConfiguration().isEmpty());
        // 3600 s of reading puts the user past the free read time, so ads are on unless a test
        // lowers this.
        put("USER_READ_TIME", 3600L);
    }

    @After
    public void leave() throws Exception {
        if (reader != null) {
            reader.destroy();
            // the banner refresh thread of the closed reader sleeps on: wake it so that it ends
            Field thread = ReadActivity.class.getDeclaredField("mBannerThread");
            thread.setAccessible(true);
            ((Thread) thread.get(activity)).interrupt();
            // and its reading-time counter stops within a second
            Thread.sleep(1100);
        }
        ReadSpeedDialog.sIsReadSpeed = false;
    }

    static void put(String key, Object value) {
        SharedPreferencesTool.Companion.putSharedPreferences(key, value);
    }

    static String pref(String key) {
        return SharedPreferencesTool.Companion.getSharedPreferencesString(key);
    }

    /** Opens book 1001 (three chapters of one page each) and waits for its first page. */
    void open() {
        CollBookBean book = new CollBookBean();
        book.set_id("1001");
        book.setTitle("星河拾荒者");
        book.setCover("http://localhost/none.png");
        reader = Robolectric.buildActivity(ReadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReadActivity.class).putExtra(ReadActivity.EXTRA_COLL_BOOK, book)).setup();
        activity = reader.get();
        loader = activity.getPageView().getPageLoader(null);
        // STATUS_FINISH means the first page has been loaded and laid out.
        waitUntil("first page", () -> loader.getPageStatus() == PageLoader.STATUS_FINISH);
    }

    static void idle(long millis) {
        // Runs main-looper tasks due within this many simulated milliseconds and moves the clock
        // on; no wall time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger from (x, y) to (x, toY) of the view, given to the window as the screen would: a tap when y == toY. */
    void touch(View view, float x, float y, float toY) {
        int[] at = new int[2];
        // Event coordinates must be in window terms because they go to the decor view, so the
        // view's screen offset is added to the local x and y.
        view.getLocationOnScreen(at);
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // Five moves split the distance evenly: from y 100 to toY 600 they land at 200, 300, 400,
        // 500 and 600, 200 ms apart. When y equals toY no move is sent, so down and up make a tap.
        for (int i = 1; i <= 5 && toY != y; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + y + (toY - y) * i / 5, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, at[0] + x, at[1] + toY, 0));
        // Half a second of looper time lets a page turn or a click finish before the caller
        // checks.
        idle(500);
    }

    /** A tap on the page: in the middle, or on its right (next) or left (previous) edge. */
    void tapPage(float xFraction) {
        View page = activity.getPageView();
        touch(page, page.getWidth() * xFraction, page.getHeight() / 2f, page.getHeight() / 2f);
    }

    void tapCenter() {
        tapPage(0.5f);
    }

    /** A click on a dialog's button, after the half second the app's click throttle asks for. */
    static void click(View button) throws InterruptedException {
        // Real sleep instead of idle; 510 ms clears the half-second throttle with a 10 ms margin.
        Thread.sleep(510);
        button.performClick();
    }

    /** The view with this id in the newest shown popup window, or null. */
    static View popup(int id) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        // Walks the window roots newest first, so a popup lying above another one is found first.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            // PopupWindows are added as sub-window types, so activity windows and dialogs are
            // skipped.
            boolean sub = type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
            // Hidden sub-windows are skipped so that a dismissed but still attached popup is not
            // matched.
            View v = sub && root.isShown() ? root.findViewById(id) : null;
            if (v != null) return v;
        }
        return null;
    }
}
