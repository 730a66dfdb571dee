/*
 * Holds the setup and view helpers the mine tests share. Before each test, preferences are wiped,
 * the protocol flag is set and the app is initialised again. The names of windows already open are
 * remembered so popup ignores them. openMine builds StartActivity, waits until the configuration
 * is stored, then opens MainActivity, selects the third tab and waits for the user name. mine, row
 * and popup then find views in that fragment, in lists and in popup windows.
 */
package com.cyveto.baonovel.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cyveto.baonovel.AppTestBase;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.base.MyApp;
import com.cyveto.baonovel.bookcase.ui.BookcaseFragment;
import com.cyveto.baonovel.library.ui.LibraryFragment;
import com.cyveto.baonovel.mine.ui.MineFragment;
import com.cyveto.baonovel.start.ui.MainActivity;
import com.cyveto.baonovel.start.ui.StartActivity;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.robolectric.Robolectric;

/** A returning user (protocol agreed) with no other saved state, and the steps the mine tests share. */
abstract class MineTestBase extends AppTestBase {

    static final SharedPreferencesTool.Companion PREFS = SharedPreferencesTool.Companion;
    private static List<String> earlierWindows;

    @Before
    public void returningUser() {
        earlierWindows = Arrays.asList(WindowManagerGlobal.getInstance().getViewRootNames()); // left by other tests
        PREFS.clearPreference(); // the app's preferences outlive a test
        PREFS.putSharedPreferences("USER_PROTOCOL_IS_AGREE", true);
        // Runs after the reset so the app starts against empty preferences plus the agreed flag.
        MyApp.Companion.initProject();
    }

    /** Starts the app: StartActivity loads the configuration, MainActivity logs in; then taps the 我的 tab. */
    static MainActivity openMine() {
        return openMine(() -> {});
    }

    static MainActivity openMine(Runnable beforeMain) {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Waits for both values, since later steps build URLs from HOST_BASE and deadlines from
        // the free times.
        waitUntil("configuration", () -> !PREFS.getSharedPreferencesString("HOST_BASE").isEmpty()
                && PREFS.getSharedPreferencesInt("SPLASH_FREE_TIME", 0) != 0);
        beforeMain.run();
        // Without this, a fragment kept in the companion from an earlier test would be reused and
        // mine would read its views.
        MineFragment.Companion.setSMineFragment(new MineFragment()); // as in a new process
        BookcaseFragment.Companion.setSBookcaseFragment(new BookcaseFragment());
        LibraryFragment.Companion.setSLibraryFragment(new LibraryFragment());
        MainActivity main = (MainActivity) open(shadowOf(start).getNextStartedActivity());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.commonTabLayout)).getChildAt(0);
        // Child 2 of the tab strip is the 我的 tab.
        tabs.getChildAt(2).performClick();
        // Shown and non-empty means the fragment is attached and the user info has arrived.
        waitUntil("user info", () -> mine(R.id.tvName).isShown() && text(mine(R.id.tvName)).length() > 0);
        return main;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    static View mine(int id) {
        View root = MineFragment.Companion.getSMineFragment().getView();
        // Returns null while the fragment has no view yet.
        return root == null ? null : root.findViewById(id);
    }

    static Activity open(Intent intent) {
        // Builds whichever activity the intent names, passing the intent itself, and runs it
        // through the full setup lifecycle so its views exist.
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test at once rather than returning null to callers.
            throw new AssertionError(e);
        }
    }

    /** Lays the list out and returns row i. */
    static View row(RecyclerView list, int i) {
        // An exact 4000-pixel square is big enough for every row these tests read to be laid out;
        // a row outside it has no view holder and the next line throws.
        int spec = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 4000, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The view with this id in the newest shown popup of this test, or null. */
    static View popup(int id) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        // Walks from the newest window to the oldest, so the most recently shown popup wins.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            // Only sub-window types, the range popup windows use, are searched; activity and
            // dialog windows fall outside it.
            boolean sub = type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
            View v = sub && root.isShown() && !earlierWindows.contains(names[i]) ? root.findViewById(id) : null;
            if (v != null) return v;
        }
        return null;
    }
}
