/*
 * Profile-picture variant of ThumbnailLoader: keys are phone numbers, and decode reads the stored
 * picture instead of a media file, so caching, pending checks and background loading all come from
 * the base class.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.ims.ProfilePictureLoader;

/**
 * Shows the profile pictures of contacts (ims.ProfilePictureLoader's files), keyed by number, with
 * the placeholder while loading or when a contact has none.
 */
public final class ContactImageLoader extends ThumbnailLoader {

    public ContactImageLoader(Context context) {
        super(context, 96);
    }

    public void setPlaceholder(Bitmap bitmap) {
        setLoadingImage(bitmap);
    }

    public void initialize() {
        // addImageCache must have been called first, since initCache reads the parameters it
        // stored.
        initCache();
    }

    /** forceReload drops the cached picture, e.g. after ContactPictureTask stored a new one. */
    public void loadImage(String number, ImageView imageView, boolean forceReload) {
        if (forceReload) {
            // Removing the entry forces the miss path, which shows the placeholder and decodes
            // again.
            cache.remove(number);
        }
        loadImage(number, imageView);
    }

    @Override
    protected Bitmap decode(String number) {
        return ProfilePictureLoader.loadBitmap(context, number, size, size);
    }
}
