/*
 * One instance carries an upload through two threads, and the uploaded flag picks the phase each
 * run executes. The background run PUTs the file, copies it over the own picture file, sets the
 * flag and posts itself to the main looper. The main-thread run then decodes that file into the
 * target and sends the local broadcast.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ProfilePictureLoader.upload's work: the PUT and the copy to the own picture file run in the
 * background, then the task runs again on the main thread to show the picture and broadcast.
 */
final class PictureUploadTask implements Runnable {
    final ProfilePictureLoader loader;
    final String url;
    final ImageView target;
    final String user;
    final String password;
    final String path;
    /**
     * Set only after both the PUT and the copy succeed, so a failed upload never posts and the
     * target keeps its old picture.
     */
    private boolean uploaded = false;

    PictureUploadTask(ProfilePictureLoader loader, String url, ImageView target, String user, String password,
            String path) {
        this.loader = loader;
        this.url = url;
        this.target = target;
        this.user = user;
        this.password = password;
        this.path = path;
    }

    @Override
    public void run() {
        // A null user selects own.jpg, the same file UploadCompleteReceiver decodes.
        File own = ProfilePictureLoader.getImageFile(loader.context, null);
        if (uploaded) {
            // A size of 0, 0 decodes the picture at full size.
            target.setImageBitmap(ProfilePictureLoader.loadBitmap(own.getAbsolutePath(), 0, 0));
            LocalBroadcastManager.getInstance(loader.context).sendBroadcast(new Intent("uploadComplete"));
            return;
        }
        try {
            // put returns false on a non-2xx answer; the task then ends silently, while an
            // IOException from the connection or either copy is logged.
            if (ProfilePictureLoader.put(url, user, password, path)) {
                ProfilePictureLoader.copy(new FileInputStream(path), new FileOutputStream(own));
                uploaded = true;
                // Posting this same instance makes the second run, with uploaded now true, happen
                // on the main thread, where the ImageView may be changed.
                new Handler(Looper.getMainLooper()).post(this);
            }
        } catch (IOException e) {
            Log.e("MobileDialer", "Picture upload failed " + e);
        }
    }
}
