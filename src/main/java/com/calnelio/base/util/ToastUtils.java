/*
 * Shows short toasts from any thread by posting them to the main looper.
 */
package com.calnelio.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calnelio.base.BaseApplication;

/**
 * Short toasts with the application Context. Share results arrive from SDK callbacks, so the
 * toast is always shown from the main looper.
 */
public final class ToastUtils {

    /**
     * Created at class load and bound to the main looper, whichever thread first touches the
     * class.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(final String msg) {
        // The toast is posted even when the caller is already on the main thread, so it appears
        // only after the current message finishes.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
