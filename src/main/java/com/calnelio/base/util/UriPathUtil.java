/*
 * Resolves an album image Uri to a filesystem path by trying three Uri forms in turn.
 */
package com.calnelio.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns an image Uri from the album into a file path.
 */
public final class UriPathUtil {

    private UriPathUtil() {
    }

    /**
     * Media documents ("image:12") and content Uris are looked up in MediaStore, file Uris give
     * their path. Null when no path is known.
     */
    public static String getPath(Context context, Uri uri) {
        // For media-provider document Uris, splitting the id "image:12" gives "12". That number is
        // then looked up as _ID in the external images table.
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        // Any other content Uri is queried directly for its DATA column.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file Uri already contains the path.
            return uri.getPath();
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        // Only the DATA column is requested, so index 0 is the path. Only the first row is used.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
        if (cursor == null) {
            // The provider query can return null instead of a cursor. That case is treated like
            // "no path".
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
