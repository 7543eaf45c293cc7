/*
 * Writes debug-level log messages.
 */
package com.calnelio.base.util;

import android.util.Log;

/**
 * Debug log.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
