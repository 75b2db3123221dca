/*
 * Turns a picked Uri into a path: a file Uri gives its path directly, and a content Uri is queried
 * for its MediaStore _data column.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class FileUtils {

    /** The file system path of a file: or MediaStore content: Uri; null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Any other scheme, a null cursor or an empty result falls through to null; finally
            // closes the cursor even when the method returns early.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** False for an http(s) address, i.e. a file that is not stored on the device. */
    public static boolean isLocal(String url) {
        // e.g. /sdcard/a.jpg counts as local, while null does not.
        return url != null && !url.startsWith("http://") && !url.startsWith("https://");
    }
}
