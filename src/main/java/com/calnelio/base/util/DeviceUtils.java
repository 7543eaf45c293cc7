/*
 * Reads the device identifier that is sent to the server.
 */
package com.calnelio.base.util;

import android.provider.Settings;

import com.calnelio.base.BaseApplication;

/**
 * The id this device sends to the server.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** ANDROID_ID, stable for the device; "unknown" when the system has none. */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(BaseApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Maps null to a fixed placeholder, so callers always receive a non-null string.
        return id == null ? "unknown" : id;
    }
}
