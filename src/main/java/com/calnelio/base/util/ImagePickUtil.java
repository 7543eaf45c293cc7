/*
 * Wraps the intents of the avatar-pick flow. The flow takes an image from the album or the camera,
 * then crops it to a square. Each step's result returns to the activity's onActivityResult, and
 * the request codes tell the steps apart. takePhoto and cropImage send their output to a Uri the
 * caller chooses, so the caller reads the image from that file rather than from the result Intent.
 */
package com.calnelio.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the album, the camera and the crop screen. Their results come back to the activity's
 * onActivityResult with the request codes below.
 */
public final class ImagePickUtil {

    /**
     * These codes must not collide with other request codes the same activity uses.
     */
    public static final int REQUEST_ALBUM = 901;
    public static final int REQUEST_CAMERA = 902;
    public static final int REQUEST_CROP = 903;

    /** Width and height of the cropped square in px. */
    private static final int CROP_SIZE = 300;

    private ImagePickUtil() {
    }

    /** Starts the camera writing to outPath and returns the Uri of that file. */
    public static Uri takePhoto(Activity activity, String outPath) {
        // A file Uri given as EXTRA_OUTPUT makes the camera write the full image to outPath. The
        // returned Uri lets the caller find that image once REQUEST_CAMERA comes back.
        Uri uri = Uri.fromFile(new File(outPath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
        return uri;
    }

    public static void pickFromAlbum(Activity activity) {
        // The chosen image comes back as the data Uri of the result, which UriPathUtil.getPath can
        // turn into a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public static Uri pathToUri(Context context, String path) {
        return Uri.fromFile(new File(path));
    }

    /** Starts the crop screen for a square of input, written as JPEG to output. */
    public static void cropImage(Activity activity, Uri input, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        // Lets the crop app read an input that is a content Uri it could not otherwise open.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // A 1:1 aspect ratio together with a 300x300 output fixes the result as a square of
        // CROP_SIZE.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the cropped image is written to output and
        // is not carried in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
