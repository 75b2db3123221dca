/*
 * Opens a dialog whose text field is prefilled with the current group name. OK hands the field to
 * ChangeNameOkListener; Cancel just closes the dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.widget.EditText;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;
import android.view.View;

/**
 * Asks for the group's new name.
 */
final class ChangeNameClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ChangeNameClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A new field is created per click and passed to the OK listener, which reads it only when
        // OK is pressed.
        EditText input = new EditText(activity);
        input.setText(activity.groupName);
        new AlertDialog.Builder(activity).setTitle(R.string.ims_change_group_name).setView(input)
                .setPositiveButton(R.string.ok_button, new ChangeNameOkListener(activity, input))
                .setNegativeButton(R.string.cancel, null).show();
    }
}
