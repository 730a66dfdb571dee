/*
 * Converts dp and sp to pixels and looks up system bar heights, always with the system display
 * metrics rather than an activity's.
 */
package com.cyveto.baonovel.reader.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenUtils {

    private static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(int dp) {
        // The cast truncates: 3 dp at density 1.5 gives 4.5, which becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics());
    }

    public static int pxToSp(int px) {
        // Rounds to the nearest sp: 45 px at scaledDensity 3 gives 15.
        return Math.round(px / getDisplayMetrics().scaledDensity);
    }

    public static int getStatusBarHeight() {
        return getSystemDimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return getSystemDimen("navigation_bar_height");
    }

    private static int getSystemDimen(String name) {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        // Id 0 means the dimen does not exist on this system, so the height is reported as 0.
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
