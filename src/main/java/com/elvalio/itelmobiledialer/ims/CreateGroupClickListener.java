/*
 * Button handler that opens the people picker for a new group from the history fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks the people of a new group (result 1001 comes back to the fragment).
 */
final class CreateGroupClickListener implements View.OnClickListener {
    final ImsHistoryFragment owner;

    CreateGroupClickListener(ImsHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Starting through the fragment rather than its activity makes the request code 1001
        // result arrive in the fragment's onActivityResult.
        owner.startActivityForResult(new Intent(owner.getActivity(), IMSPeopleSelectionActivity.class), 1001);
    }
}
