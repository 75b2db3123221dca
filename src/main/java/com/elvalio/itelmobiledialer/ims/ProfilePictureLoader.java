/*
 * Keeps profile pictures as files under the app's private files directory in a "pictures" folder,
 * one per user number plus own.jpg. loadBitmap decodes them, shrinking by powers of two when a
 * size is asked for. upload hands the HTTP PUT to a PictureUploadTask on a new thread; the task
 * calls back into put and copy and uses the context field kept here. The same own.jpg is then read
 * by the task and by UploadCompleteReceiver.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Profile pictures: the files they are kept in (own and per contact), decoding them, and the
 * upload of the own one to the profile picture server (baseUrl + user).
 */
public final class ProfilePictureLoader {
    final Context context;

    public ProfilePictureLoader(Context context) {
        this.context = context;
    }

    /** The picture file of user, or this user's own picture when user is null. */
    public static File getImageFile(Context context, String user) {
        File directory = new File(context.getFilesDir(), "pictures");
        // Called on every lookup so the first call creates the folder; the result is ignored
        // because a folder that already exists is fine.
        directory.mkdirs();
        // Example: user "1001" maps to pictures/1001.jpg.
        return new File(directory, user == null ? "own.jpg" : user + ".jpg");
    }

    /** Null when the file is missing or unreadable; a side of 0 means no downscale. */
    public static Bitmap loadBitmap(String path, int reqHeight, int reqWidth) {
        if (!new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outHeight and outWidth and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more still leaves both sides at least the
        // requested size. Example: a 2000×1500 file asked at 400×300 goes 1→2→4 and stops at 8,
        // since 2000/8 = 250 < 400, so it decodes at 500×375.
        while (reqHeight > 0 && reqWidth > 0 && options.outHeight / (options.inSampleSize * 2) >= reqHeight
                && options.outWidth / (options.inSampleSize * 2) >= reqWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // This second decode returns the pixels, or null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Width and height are swapped into the (height, width) order of the path-based overload.
     */
    public static Bitmap loadBitmap(Context context, String number, int width, int height) {
        return loadBitmap(getImageFile(context, number).getAbsolutePath(), height, width);
    }

    /**
     * PUTs the picture at path to baseUrl + user in the background. On success it becomes the own
     * picture, target shows it and a local "uploadComplete" broadcast goes out.
     */
    public void upload(String baseUrl, ImageView target, String user, String password, String path) {
        // The URL is baseUrl and user joined with no separator added. Each call starts its own
        // thread, so two calls can upload at once.
        new Thread(new PictureUploadTask(this, baseUrl + user, target, user, password, path)).start();
    }

    static boolean put(String url, String user, String password, String path) throws IOException {
        // Basic authentication sends base64 of "user:password" in UTF-8; NO_WRAP keeps the value
        // on one line, because a header value cannot carry line breaks.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "image/jpeg");
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
        // copy closes the request body stream before the response code is read.
        copy(new FileInputStream(path), connection.getOutputStream());
        int code = connection.getResponseCode();
        connection.disconnect();
        // Accepts any 2xx answer: 201 / 100 = 2 is true, while 301 / 100 = 3 is false.
        return code / 100 == 2;
    }

    /** Copies and closes both streams. */
    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            // Stops at end of stream, where read returns -1.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
