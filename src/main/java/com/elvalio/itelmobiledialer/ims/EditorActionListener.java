/*
 * Keyboard action handler for the message input that sends the message on the send or done action.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's send (or done) key sends the message.
 */
final class EditorActionListener implements TextView.OnEditorActionListener {
    final SendMessageActivity activity;

    EditorActionListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
            SendMessageActivity.sendMessage(activity);
            // Returning true consumes the action so the keyboard runs no default for it; any other
            // action returns false and is handled normally.
            return true;
        }
        return false;
    }
}
