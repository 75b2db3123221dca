/*
 * Both the capacity and each entry's size are counted in kilobytes.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps, sized in kilobytes.
 */
final class BitmapCache extends LruCache<String, Bitmap> {

    BitmapCache(int kilobytes) {
        // LruCache rejects a size of 0 or less, so the cap is at least 1.
        super(Math.max(kilobytes, 1));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // e.g. a 96x96 ARGB_8888 bitmap counts 36, and a tiny one still counts 1.
        return Math.max(bitmap.getByteCount() / 1024, 1);
    }
}
