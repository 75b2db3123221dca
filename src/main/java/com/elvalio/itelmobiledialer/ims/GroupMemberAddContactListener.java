/*
 * Member row button that passes its number, fixed when the row was bound, to the fragment's
 * add-contact helper.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Adds the member to the phone book.
 */
final class GroupMemberAddContactListener implements View.OnClickListener {
    final GroupMembersAdapter adapter;
    final String number;

    GroupMemberAddContactListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public void onClick(View view) {
        GroupMembersFragment.openAddContact(adapter.fragment, number);
    }
}
