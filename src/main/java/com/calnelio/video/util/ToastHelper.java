/*
 * Shows a toast and cancels it after a chosen time through a Handler on the main looper, so the
 * toast can end sooner than Toast's own short or long durations.
 */
package com.calnelio.video.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast for a custom time instead of Toast's short or long duration.
 */
public final class ToastHelper {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    /** Shows the toast and cancels it after durationMs, e.g. 700 ms. */
    public static void show(final Toast toast, int durationMs) {
        toast.show();
        // Posted to the main looper, so the cancel runs on the main thread, after durationMs,
        // whichever thread called show.
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }
}
