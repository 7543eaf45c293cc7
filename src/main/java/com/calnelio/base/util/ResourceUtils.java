/*
 * Resolves resources without a caller-supplied Context.
 */
package com.calnelio.base.util;

import android.support.v4.content.ContextCompat;

import com.calnelio.base.BaseApplication;

/**
 * Reads the app's resources through the application Context.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** The colour value of a colour resource id. */
    public static int getColor(int colorResId) {
        // ContextCompat chooses the right colour lookup for the running API level.
        return ContextCompat.getColor(BaseApplication.getContext(), colorResId);
    }
}
