/*
 * Each click rebuilds owner.selectedNumbers from the fragment's current cursor, then tells the
 * adapter to redraw so the check marks follow.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.view.View;

/**
 * Selects every conversation (its group id, or its number), or none.
 */
final class SelectAllClickListener implements View.OnClickListener {
    final ImsHistoryFragment owner;

    SelectAllClickListener(ImsHistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Clearing first means an unchecked box leaves nothing selected, and a checked one never
        // keeps stale entries from earlier clicks.
        owner.selectedNumbers.clear();
        Cursor cursor = owner.cursor;
        if (owner.selectAllCheckBox.isChecked() && cursor.moveToFirst()) {
            do {
                // Rows with a null groupid, such as one-to-one chats, are keyed by their number
                // instead.
                String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
                owner.selectedNumbers.add(groupId != null ? groupId : cursor.getString(cursor.getColumnIndex("number")));
            } while (cursor.moveToNext());
        }
        owner.adapter.notifyDataSetChanged();
    }
}
