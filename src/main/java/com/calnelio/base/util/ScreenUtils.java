/*
 * Reads screen metrics and converts dp to px without needing a Context.
 */
package com.calnelio.base.util;

import android.content.res.Resources;

/**
 * Screen size and dp conversion, read live so that they follow rotation.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Screen width in px. */
    public static int getScreenX() {
        // Uses the system Resources, so it can be called from static code that has no Context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Screen height in px. */
    public static int getScreenY() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** 3 dp at density 1.5 is 4.5 + 0.5 = 5 px. */
    public static int dpToPx(float dp) {
        // Uses the same rounding as DensityUtils.dp2px, but with the system display density.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
