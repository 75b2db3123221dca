/*
 * Creates the destination file for a camera capture.
 */
package com.elvalio.itelmobiledialer.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ImageFileHelper {

    /** A new, empty JPEG file in the public Pictures folder for the camera to write. */
    public static File createImageFile() throws IOException {
        // Second precision only; createTempFile adds its own random part, so two calls in the same
        // second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result is ignored; if the folder still does not exist, createTempFile throws
        // IOException.
        storageDir.mkdirs();
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }
}
