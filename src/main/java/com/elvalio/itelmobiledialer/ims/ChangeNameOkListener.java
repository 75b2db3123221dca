/*
 * Reads the dialog's field when OK is pressed and passes the trimmed name to
 * SendMessageActivity.changeGroupName.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Renames the group to the non-empty text typed.
 */
final class ChangeNameOkListener implements DialogInterface.OnClickListener {
    final SendMessageActivity activity;
    final EditText input;

    ChangeNameOkListener(SendMessageActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        // Blank or whitespace-only input is dropped, leaving the name as it was.
        if (name.length() > 0) {
            SendMessageActivity.changeGroupName(activity, name);
        }
    }
}
