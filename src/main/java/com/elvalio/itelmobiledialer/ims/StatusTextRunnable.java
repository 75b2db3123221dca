/*
 * Sets the text given at construction on the activity's ims_registration_text view. It can be
 * posted from another thread to the main thread, which view changes require.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Shows the registration text in the chat header.
 */
final class StatusTextRunnable implements Runnable {
    final SendMessageActivity activity;
    final String text;

    StatusTextRunnable(SendMessageActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        ((TextView) activity.findViewById(R.id.ims_registration_text)).setText(text);
    }
}
