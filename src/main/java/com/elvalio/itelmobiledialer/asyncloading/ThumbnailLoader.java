/*
 * addImageCache stores the parameters, and initCache must follow before any loadImage. loadImage
 * answers from the cache or hands a LoadTask to the AsyncTask pool. The task calls decode and
 * fills the cache, and the pending map decides which view receives the result. setPauseWork holds
 * tasks back, and setExitTasksEarly makes waiting or queued tasks return without decoding.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.ims.ProfilePictureLoader;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads square thumbnails of picture and video files off the main thread into ImageViews, through
 * a memory cache; the loading image shows until the thumbnail is ready.
 */
public class ThumbnailLoader {
    final Context context;
    final int size;
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The key each view waits for; a recycled view only shows its latest request. */
    final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private Bitmap loadingImage;
    private ImageCacheParams params;
    BitmapCache cache;
    /**
     * LoadTask threads read these flags without the lock, hence volatile; pauseWork is written
     * only under the monitor.
     */
    volatile boolean pauseWork = false;
    volatile boolean exitTasksEarly = false;

    public ThumbnailLoader(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingImage = bitmap;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
        params = cacheParams;
    }

    public void initCache() {
        cache = new BitmapCache(params.memoryCacheSize);
    }

    public void loadImage(String key, ImageView imageView) {
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            // Dropping the pending entry makes any older task for this view skip its result.
            pending.remove(imageView);
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageBitmap(loadingImage);
        // The key goes into pending before the task starts, so the task's check on the main thread
        // finds it.
        pending.put(imageView, key);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new LoadTask(this, key, imageView));
    }

    /** Runs off the main thread. */
    protected Bitmap decode(String path) {
        String name = path.toLowerCase();
        // Matching is done on the lower-cased path, so clip.MP4 counts as video; every other path
        // decodes as a picture.
        if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".webm") || name.endsWith(".mkv")) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return ProfilePictureLoader.loadBitmap(path, size, size);
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        // Clearing the pause too wakes tasks waiting in LoadTask, which then see the exit flag and
        // return.
        setPauseWork(false);
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (this) {
            this.pauseWork = pauseWork;
            notifyAll();
        }
    }

    /** The cache lives in memory only, so there is nothing to write out. */
    public void flushCache() {
    }

    public void closeCache() {
        cache.evictAll();
    }
}
