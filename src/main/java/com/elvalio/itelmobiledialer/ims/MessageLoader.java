/*
 * Background loader for the open chat's messages, driven by the activity's static chat state.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.ContactChecker;

/**
 * The messages of the open chat (the group, else the number), oldest first, page * 50 of them. An
 * open chat marks its messages read.
 */
final class MessageLoader extends ChatLoader {
    final SendMessageActivity activity;

    MessageLoader(SendMessageActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    Cursor load() {
        ContactChecker db = ContactChecker.getInstance(getContext());
        // Messages are marked read only while the chat screen is visible, so a reload in the
        // background keeps unread counts.
        if (SendMessageActivity.visible) {
            db.markRead(SendMessageActivity.currentNumber, SendMessageActivity.groupId);
        }
        // The limit grows with the page count, so page 3 asks for up to 150 rows; the row count is
        // then stored on the activity.
        Cursor cursor = db.getMessages(SendMessageActivity.currentNumber, SendMessageActivity.groupId, activity.page * 50);
        activity.currentCount = cursor.getCount();
        return cursor;
    }
}
