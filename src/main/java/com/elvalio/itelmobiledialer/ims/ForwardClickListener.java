/*
 * Popup action that stores the selected text as the compose text, sets the picker flag and then
 * dismisses the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Forwards the selected message: once the popup is gone the contact picker opens, and the chosen
 * chat starts with the text.
 */
final class ForwardClickListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    ForwardClickListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        // Both fields are static, so they stay set for whatever code reads them after the dismiss.
        SendMessageActivity.composeText = SendMessageActivity.selectedText;
        SendMessageActivity.openContactPicker = true;
        popup.dismiss();
    }
}
