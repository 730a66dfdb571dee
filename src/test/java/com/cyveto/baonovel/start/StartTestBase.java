/*
 * Shared setup and helpers for the start-flow tests. Before each test it stops the read-time
 * counter, waits for it to wind down, wipes preferences and puts new instances into the three tab
 * fragments' static slots. The helpers take the intent an activity started and find the on-screen
 * window that shows a given text.
 */
package com.cyveto.baonovel.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import com.cyveto.baonovel.AppTestBase;
import com.cyveto.baonovel.R;
import com.cyveto.baonovel.bookcase.ui.BookcaseFragment;
import com.cyveto.baonovel.library.ui.LibraryFragment;
import com.cyveto.baonovel.mine.ui.MineFragment;
import com.cyveto.baonovel.utils.ReadTimeUtil;
import com.cyveto.baonovel.utils.SharedPreferencesTool;
import org.junit.Before;

/** Each test starts as a new install: the app's preferences, tab fragments and read-time counter outlive a test. */
abstract class StartTestBase extends AppTestBase {
    static final SharedPreferencesTool.Companion PREFS = SharedPreferencesTool.Companion;

    @Before
    public void newInstall() throws InterruptedException {
        ReadTimeUtil.INSTANCE.stopCountTime();
        Thread.sleep(1100); // a counter left running ends within a second
        // Clearing only after the sleep keeps a late tick of the old counter from writing
        // USER_READ_TIME back into the cleared store.
        PREFS.clearPreference();
        BookcaseFragment.Companion.setSBookcaseFragment(new BookcaseFragment());
        LibraryFragment.Companion.setSLibraryFragment(new LibraryFragment());
        MineFragment.Companion.setSMineFragment(new MineFragment());
    }

    /** The intent of the next activity that from started, checked to be of the given class. */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second call for the same launch gets
        // null; a null intent fails here as a class-name mismatch instead of a
        // NullPointerException.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** The shown window (activity, dialog or popup) whose view id shows text, or null. */
    static View window(int id, String text) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Every root view is searched, so a dialog or popup is found as well as an activity;
        // isShown skips views that are hidden themselves or sit in a hidden parent, and the first
        // match wins.
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            View v = root.findViewById(id);
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return root;
        }
        return null;
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // root lacks the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
