/*
 * Keeps the adapter's selectedNumbers in step with one row's checkbox.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/**
 * Adds or removes the person's number in the selection.
 */
final class ContactCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ContactSelectionAdapter adapter;
    final String number;

    ContactCheckedChangeListener(ContactSelectionAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Removing first and then adding only when checked keeps the number from being added twice
        // if the box reports checked again.
        adapter.selectedNumbers.remove(number);
        if (checked) {
            adapter.selectedNumbers.add(number);
        }
    }
}
