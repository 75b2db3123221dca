/*
 * Check box listener that keeps the owner's selected set in step with the key of one conversation
 * row.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/**
 * Adds or removes a conversation of ImsHistoryAdapter in the selection.
 */
final class HistoryItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ImsHistoryAdapter adapter;
    final String key;

    HistoryItemCheckedChangeListener(ImsHistoryAdapter adapter, String key) {
        this.adapter = adapter;
        this.key = key;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Removing first means a checked box ends with the key present once and an unchecked box
        // ends with it absent, whatever the set held before.
        adapter.owner.selectedNumbers.remove(key);
        if (checked) {
            adapter.owner.selectedNumbers.add(key);
        }
    }
}
