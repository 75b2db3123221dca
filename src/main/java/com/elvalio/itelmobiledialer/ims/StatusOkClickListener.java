/*
 * Copies the dialog's text into fragment.statusText before calling postStatus, so the new note is
 * in place when postStatus runs; in the other order postStatus would run before statusText held
 * the new note.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Takes the note typed in the status dialog and posts it with the current presence.
 */
final class StatusOkClickListener implements DialogInterface.OnClickListener {
    final StatusChangeFragment fragment;
    final EditText input;

    StatusOkClickListener(StatusChangeFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.statusText.setText(input.getText());
        fragment.postStatus();
    }
}
