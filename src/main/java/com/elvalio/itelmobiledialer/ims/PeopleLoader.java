/*
 * Overrides ChatLoader.load to query ContactChecker with the "members" string array from the
 * picker's intent. RemovePeopleClickListener fills that extra with the group's numbers; without it
 * the array passed is null.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.ContactChecker;

/**
 * The people to pick from: the "members" passed in, else every contact.
 */
final class PeopleLoader extends ChatLoader {
    final IMSPeopleSelectionActivity activity;

    PeopleLoader(IMSPeopleSelectionActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    Cursor load() {
        return ContactChecker.getInstance(activity).getContacts(activity.getIntent().getStringArrayExtra("members"));
    }
}
