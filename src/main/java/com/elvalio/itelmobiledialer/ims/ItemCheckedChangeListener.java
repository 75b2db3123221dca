/*
 * Check box listener shared by ImsHistoryAdapter2 rows that finds its row's key when the event
 * fires instead of storing it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Adds or removes the row's key (its holder's groupId) in the selection.
 */
final class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ImsHistoryAdapter2 adapter;

    ItemCheckedChangeListener(ImsHistoryAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        View row = button;
        // Climbs from the box to the view tagged with a HistoryItemHolder, so a reused row always
        // gives the key of its current binding.
        while (!(row.getTag() instanceof HistoryItemHolder)) {
            row = (View) row.getParent();
        }
        String key = ((HistoryItemHolder) row.getTag()).groupId;
        adapter.owner.selectedNumbers.remove(key);
        if (checked) {
            adapter.owner.selectedNumbers.add(key);
        }
    }
}
