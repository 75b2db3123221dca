/*
 * Member row button that removes one member from the group and then refreshes the dialog's list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Removes the member from the group and from the list.
 */
final class GroupMemberRemoveListener implements View.OnClickListener {
    final GroupMembersAdapter adapter;
    final String number;

    GroupMemberRemoveListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public void onClick(View view) {
        GroupMembersFragment f = adapter.fragment;
        GroupMembersFragment.sendDialerBroadcastArray(f, "removegroupmember", f.groupId, number);
        // The local list is changed and the loader restarted at once, so the row disappears
        // without any reply to the broadcast.
        f.numbers.remove(number);
        f.getLoaderManager().restartLoader(0, null, f);
    }
}
