/*
 * Starts IMSPeopleSelectionActivity from the send-message screen, so the people picked come back
 * to that screen's result handler.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks people to add (result 1001).
 */
final class AddPeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    AddPeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class), 1001);
    }
}
