/*
 * Shows and hides the status and navigation bars by setting or clearing bits in the decor view's
 * system UI visibility, keeping every other bit as it is. Hiding uses the stable masks, which also
 * set layout flags. The show methods clear only the hiding bits, so the layout flags stay and the
 * content keeps its full-screen size.
 */
package com.cyveto.baonovel.reader.util;

import android.app.Activity;
import android.view.View;

/**
 * Status and navigation bars. "Stable" keeps the layout size while a bar hides, "unstable" lets
 * the content move under it.
 */
public class SystemBarUtils {
    private static final int UNSTABLE_STATUS = View.SYSTEM_UI_FLAG_FULLSCREEN;
    private static final int UNSTABLE_NAV = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    private static final int STABLE_STATUS = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    /**
     * IMMERSIVE_STICKY lets a swipe show the bar for a moment without clearing the hide flag.
     */
    private static final int STABLE_NAV = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    public static void showUnStableStatusBar(Activity activity) {
        clearFlag(activity, UNSTABLE_STATUS);
    }

    public static void showUnStableNavBar(Activity activity) {
        clearFlag(activity, UNSTABLE_NAV);
    }

    public static void hideStableStatusBar(Activity activity) {
        addFlag(activity, STABLE_STATUS);
    }

    public static void showStableNavBar(Activity activity) {
        // Leaves the layout flags set by hideStableNavBar, so content stays laid out under the
        // bar.
        clearFlag(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideStableNavBar(Activity activity) {
        addFlag(activity, STABLE_NAV);
    }

    private static void addFlag(Activity activity, int flag) {
        View decorView = activity.getWindow().getDecorView();
        // OR keeps the bits already set: hiding the nav bar does not undo a hidden status bar.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flag);
    }

    private static void clearFlag(Activity activity, int flag) {
        View decorView = activity.getWindow().getDecorView();
        // AND with the inverse clears only the given bits.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flag);
    }
}
