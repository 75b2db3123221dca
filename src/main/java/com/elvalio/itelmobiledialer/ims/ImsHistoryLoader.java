/*
 * Background loader for a conversation list that also publishes the result's size and cursor on
 * the owning fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.ContactChecker;

/**
 * One row per conversation, newest first, matching the search text, requestCount * 50 of them
 * (group conversations only when the fragment has arguments).
 */
final class ImsHistoryLoader extends ChatLoader {
    final ImsHistoryFragment owner;

    ImsHistoryLoader(ImsHistoryFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    Cursor load() {
        // The limit grows in pages of 50, so requestCount 2 gives 100 rows; the group flag depends
        // only on whether the fragment has arguments.
        Cursor cursor = ContactChecker.getInstance(getContext()).getConversations(owner.filterText,
                owner.requestCount * 50, owner.getArguments() != null);
        owner.cursorCount = cursor.getCount();
        owner.cursor = cursor;
        return cursor;
    }
}
