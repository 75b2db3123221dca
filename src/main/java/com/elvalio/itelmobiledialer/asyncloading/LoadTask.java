/*
 * Each task runs twice. First it runs on a pool thread, where it waits out a pause, decodes and
 * caches the image. It is then posted to the main looper, where the decoded flag sends it to the
 * branch that sets the view.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Decodes one image in the background, then runs again on the main thread to show it.
 */
final class LoadTask implements Runnable {
    final ThumbnailLoader loader;
    final String key;
    final ImageView imageView;
    private Bitmap bitmap;
    private boolean decoded = false;

    LoadTask(ThumbnailLoader loader, String key, ImageView imageView) {
        this.loader = loader;
        this.key = key;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        if (decoded) {
            // The bitmap is shown only if the view still waits for this key; a recycled view that
            // was asked for another key keeps that newer request.
            if (bitmap != null && key.equals(loader.pending.get(imageView))) {
                loader.pending.remove(imageView);
                imageView.setImageBitmap(bitmap);
            }
            return;
        }
        synchronized (loader) {
            while (loader.pauseWork && !loader.exitTasksEarly) {
                try {
                    // Woken by setPauseWork's notifyAll on the same loader monitor.
                    loader.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        if (loader.exitTasksEarly) {
            return;
        }
        bitmap = loader.decode(key);
        if (bitmap != null) {
            loader.cache.put(key, bitmap);
        }
        decoded = true;
        loader.handler.post(this);
    }
}
