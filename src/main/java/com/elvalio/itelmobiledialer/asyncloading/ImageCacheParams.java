/*
 * Settings holder handed to ThumbnailLoader.addImageCache and read by initCache.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

/**
 * Parameters of an image loader's memory cache; uniqueName tells the caches apart.
 */
public final class ImageCacheParams {
    public final String uniqueName;
    /** In kilobytes; a quarter of the heap unless the caller sets it. */
    public int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 4096);

    public ImageCacheParams(Context context, String uniqueName) {
        this.uniqueName = uniqueName;
    }
}
