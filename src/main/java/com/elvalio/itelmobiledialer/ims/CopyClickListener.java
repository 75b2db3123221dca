/*
 * Popup action that puts the long-pressed message's text on the system clipboard and then closes
 * the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copies the selected message's text to the clipboard.
 */
final class CopyClickListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    CopyClickListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the static selectedText that the long-press stored, so it copies the message
        // pressed last; "message" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.selectedText));
        popup.dismiss();
    }
}
