/*
 * Forwards a tap to the static SendMessageActivity.sendMessage with the activity it was built
 * with; the tapped view is not used.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Sends the typed message.
 */
final class SendClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SendClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SendMessageActivity.sendMessage(activity);
    }
}
