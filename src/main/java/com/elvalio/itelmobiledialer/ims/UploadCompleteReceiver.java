/*
 * Decodes own.jpg at full size, 0 by 0 meaning no downscale, each time the "uploadComplete" local
 * broadcast arrives. A null bitmap, from a missing or undecodable file, leaves ownerImage showing
 * what it had.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * On "uploadComplete", shows the own picture just saved by ProfilePictureLoader.upload.
 */
final class UploadCompleteReceiver extends BroadcastReceiver {
    final StatusChangeFragment fragment;

    UploadCompleteReceiver(StatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bitmap bitmap = ProfilePictureLoader.loadBitmap(
                ProfilePictureLoader.getImageFile(context, null).getAbsolutePath(), 0, 0);
        if (bitmap != null) {
            fragment.ownerImage.setImageBitmap(bitmap);
        }
    }
}
