/*
 * Member row button that broadcasts "startvideocall" with the bound number; only the action string
 * differs from the call button.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Video-calls the member.
 */
final class GroupMemberVideoCallListener implements View.OnClickListener {
    final GroupMembersAdapter adapter;
    final String number;

    GroupMemberVideoCallListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public void onClick(View view) {
        GroupMembersFragment.sendDialerBroadcast(adapter.fragment, "startvideocall", number);
    }
}
