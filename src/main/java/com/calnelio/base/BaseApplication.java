/*
 * Holds the application Context in a static field, set when the Application is created and read by
 * code that has no Context of its own.
 */
package com.calnelio.base;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application Context for the utils and stores that take none.
 */
public class BaseApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
