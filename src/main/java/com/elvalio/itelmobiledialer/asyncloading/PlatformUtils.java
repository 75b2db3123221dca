/*
 * Version check for callers of the public storage directories; it is true on every release from
 * FROYO on.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

public final class PlatformUtils {

    /** Environment.getExternalStoragePublicDirectory exists from API 8. */
    public static boolean supportsPublicDirectories() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
