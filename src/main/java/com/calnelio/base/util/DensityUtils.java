/*
 * Converts dp to px using the density of the given Context.
 */
package com.calnelio.base.util;

import android.content.Context;

/**
 * dp conversion for the given Context's density.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** 156 dp at density 3.0 is 468 px; halves round up. */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
