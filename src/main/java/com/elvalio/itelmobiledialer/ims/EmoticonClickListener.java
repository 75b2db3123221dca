/*
 * Emoticon button handler that calls the shared togglePad with the clicked view, the same call the
 * attachment button makes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the emoticon pad.
 */
final class EmoticonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    EmoticonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SendMessageActivity.togglePad(activity, view);
    }
}
