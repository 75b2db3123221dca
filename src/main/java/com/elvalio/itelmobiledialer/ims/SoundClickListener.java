/*
 * Passes the activity and the tapped view to the static SendMessageActivity.togglePad, which
 * decides whether to show or hide; the listener keeps no state.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the audio recorder pad.
 */
final class SoundClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SoundClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SendMessageActivity.togglePad(activity, view);
    }
}
