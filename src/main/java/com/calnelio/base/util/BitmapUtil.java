/*
 * Prepares an avatar bitmap. compressBitmap caps its size, and saveBitmap writes a bitmap to a
 * fresh JPEG in the external cache and returns the absolute path. The two steps are independent,
 * so the result of compressBitmap can be passed straight to saveBitmap.
 */
package com.calnelio.base.util;

import android.graphics.Bitmap;

import com.calnelio.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks and saves the avatar bitmap.
 */
public final class BitmapUtil {

    /** Longest side of a compressed bitmap in px. */
    private static final int MAX_SIDE = 400;

    private BitmapUtil() {
    }

    /** Scales the bitmap down so its longest side is at most MAX_SIDE; smaller ones stay. */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        // The longest side sets the scale for both dimensions, which keeps the aspect ratio. For
        // example, 1200x800 becomes 1200*400/1200 = 400 by 800*400/1200 = 266, since integer
        // division truncates.
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_SIDE) {
            // The same instance is returned, not a copy, so the caller cannot assume it received a
            // new bitmap.
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side, bitmap.getHeight() * MAX_SIDE / side, true);
    }

    /**
     * Writes the bitmap as JPEG to a new file in the external cache and returns its path. Each
     * call gets its own name, so Glide does not show an earlier avatar cached under the same path.
     */
    public static String saveBitmap(Bitmap bitmap) throws IOException {
        File file = new File(BaseApplication.getContext().getExternalCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 90 of 100. The finally block closes the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
