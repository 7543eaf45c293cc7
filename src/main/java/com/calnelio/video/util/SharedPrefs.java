/*
 * Keeps string flags in one private SharedPreferences file behind a single eagerly created
 * instance; each call fetches the file from the application context again, so the instance itself
 * holds no state.
 */
package com.calnelio.video.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnelio.base.BaseApplication;

/**
 * Key/value flags of the app (NEWHISTORY, NEWFAVOR, ISFIRSTCHECK, ISAUTOPLAY), kept in
 * SharedPreferences.
 */
public class SharedPrefs {

    private static final String PREFS_NAME = "video_prefs";
    private static final SharedPrefs INSTANCE = new SharedPrefs();

    private SharedPrefs() {
    }

    public static SharedPrefs getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() returns before the disk write finishes, but later reads in this process already
        // see the new value.
        prefs().edit().putString(key, value).apply();
    }

    private SharedPreferences prefs() {
        return BaseApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
