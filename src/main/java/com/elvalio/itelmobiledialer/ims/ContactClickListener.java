/*
 * Click handler for a people picker row that flips the row's check box, so a tap anywhere on the
 * row acts like a tap on the box.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A tap on a person row toggles its box.
 */
final class ContactClickListener implements View.OnClickListener {
    final ContactSelectionAdapter adapter;
    final ContactViewHolder holder;

    ContactClickListener(ContactSelectionAdapter adapter, ContactViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.selectionCheckBox.toggle();
    }
}
