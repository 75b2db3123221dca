/*
 * Opens IMSPeopleSelectionActivity with the group's numbers in the "members" extra, which
 * PeopleLoader uses to limit the list to them. The choice comes back to SendMessageActivity under
 * request code 1002.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks members to remove among the group's members (result 1002).
 */
final class RemovePeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    RemovePeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        intent.putExtra("members", activity.groupNumbers);
        activity.startActivityForResult(intent, 1002);
    }
}
