/*
 * Text watcher that swaps the sound and send buttons so that exactly one of them shows for the
 * input's current text.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Empty input shows the sound button, typed text the send button.
 */
final class InputWatcher implements TextWatcher {
    final SendMessageActivity activity;

    InputWatcher(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only afterTextChanged acts, on the final text. Pasting "hi" into an empty box hides
        // sound and shows send, and clearing the box reverses that.
        activity.soundButton.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
        activity.sendButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
