/*
 * Click handler that opens the members dialog for the current chat. It reads the activity's static
 * chat state when clicked, not when the listener is built.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens the members dialog: the group's members, or the one contact.
 */
final class ContactInfoClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ContactInfoClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A one-to-one chat is wrapped in a one-element array, so the dialog always gets an array
        // of numbers.
        SendMessageActivity.showMembersDialog(activity, SendMessageActivity.isGroup ? activity.groupNumbers
                : new String[]{SendMessageActivity.currentNumber});
    }
}
