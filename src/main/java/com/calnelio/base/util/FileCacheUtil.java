/*
 * Gives the shared file path that camera shots and crops use in the external cache.
 */
package com.calnelio.base.util;

import com.calnelio.base.BaseApplication;

import java.io.File;

/**
 * Cache files in the app's external cache directory, where camera and crop apps can write.
 */
public final class FileCacheUtil {

    private FileCacheUtil() {
    }

    /** The path of the one file that camera shots and crops are written to. */
    public static String getCacheImagePick() {
        File dir = new File(BaseApplication.getContext().getExternalCacheDir(), "image_pick");
        // Creates the directory before an outside app tries to write into it. Every call returns
        // the same path, so each new pick overwrites the previous one.
        dir.mkdirs();
        return new File(dir, "pick.jpg").getAbsolutePath();
    }
}
