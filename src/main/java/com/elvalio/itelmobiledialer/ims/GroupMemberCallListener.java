/*
 * Member row button that asks the dialer to start a call by broadcasting "startcall" with the
 * number bound to this listener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Calls the member.
 */
final class GroupMemberCallListener implements View.OnClickListener {
    final GroupMembersAdapter adapter;
    final String number;

    GroupMemberCallListener(GroupMembersAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public void onClick(View view) {
        GroupMembersFragment.sendDialerBroadcast(adapter.fragment, "startcall", number);
    }
}
