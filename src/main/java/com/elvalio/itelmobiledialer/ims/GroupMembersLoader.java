/*
 * Background loader for the members dialog that queries contact details for the fragment's current
 * list of numbers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.ContactChecker;

/**
 * A row (number, name, presencestate, presencenote) for each member the dialog shows.
 */
final class GroupMembersLoader extends ChatLoader {
    final GroupMembersFragment fragment;

    GroupMembersLoader(GroupMembersFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    Cursor load() {
        // Reads fragment.numbers at load time, so a restart after a removal queries the shortened
        // list.
        return ContactChecker.getInstance(getContext()).getContacts(
                (String[]) fragment.numbers.toArray(new String[0]));
    }
}
