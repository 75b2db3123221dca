/*
 * Attachment button handler that calls the same togglePad as the emoticon button and passes it the
 * clicked view.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the attachment pad.
 */
final class FileClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    FileClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SendMessageActivity.togglePad(activity, view);
    }
}
