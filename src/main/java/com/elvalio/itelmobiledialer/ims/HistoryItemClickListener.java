/*
 * Row click handler shared by both history adapters. In selection mode it flips the row's check
 * box; otherwise it opens SendMessageActivity for either a group or a single number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Opens the row's chat (a group with its name and members), or toggles the row in selection mode.
 */
final class HistoryItemClickListener implements View.OnClickListener {
    final ImsHistoryFragment owner;
    final long id;
    final String groupId, number;

    /**
     * Both adapter constructors only take the adapter's owner fragment, so the click logic is the
     * same for either adapter.
     */
    HistoryItemClickListener(ImsHistoryAdapter2 adapter, long id, String groupId, String number) {
        this(adapter.owner, id, groupId, number);
    }

    HistoryItemClickListener(ImsHistoryAdapter adapter, long id, String groupId, String number) {
        this(adapter.owner, id, groupId, number);
    }

    private HistoryItemClickListener(ImsHistoryFragment owner, long id, String groupId, String number) {
        this.owner = owner;
        this.id = id;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public void onClick(View view) {
        if (owner.selectionMode) {
            View row = view;
            // The clicked view may sit inside the row, so the loop climbs parents until one
            // contains the select box; findViewById also checks the view itself.
            while (row.findViewById(R.id.item_select) == null) {
                row = (View) row.getParent();
            }
            ((CheckBox) row.findViewById(R.id.item_select)).toggle();
            return;
        }
        Intent intent = new Intent(owner.getActivity(), SendMessageActivity.class);
        // A null groupId means a one-to-one chat. A group also gets its stored name and members,
        // read from the database at click time.
        if (groupId == null) {
            intent.putExtra("number", number);
        } else {
            ContactChecker db = ContactChecker.getInstance(owner.getActivity());
            intent.putExtra("groupid", groupId);
            intent.putExtra("groupname", db.getGroupName(groupId));
            intent.putExtra("selectednumbers", db.getGroupMembers(groupId));
        }
        owner.startActivity(intent);
    }
}
