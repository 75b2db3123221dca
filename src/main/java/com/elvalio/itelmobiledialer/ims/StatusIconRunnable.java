/*
 * Sets the drawable resource id given at construction on the activity's ims_registration_icon
 * view. As a Runnable it can be posted from another thread to the main thread, where views may be
 * changed.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Shows the registration icon in the chat header.
 */
final class StatusIconRunnable implements Runnable {
    final SendMessageActivity activity;
    final int drawable;

    StatusIconRunnable(SendMessageActivity activity, int drawable) {
        this.activity = activity;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        ((ImageView) activity.findViewById(R.id.ims_registration_icon)).setImageResource(drawable);
    }
}
