/*
 * Long-press handler for a message row that stores the pressed entry, its text and its screen
 * rectangles, then places the options popup next to the row.
 */
package com.elvalio.itelmobiledialer.ims;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

/**
 * Remembers the long-pressed message and shows the copy/delete/forward popup beside it.
 */
final class MessageLongClickListener implements View.OnLongClickListener {
    final SendMessageActivity activity;
    final MessageEntry entry;

    MessageLongClickListener(SendMessageActivity activity, MessageEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public boolean onLongClick(View view) {
        SendMessageActivity a = activity;
        a.selectedEntry = entry;
        SendMessageActivity.selectedMessageId = entry.id;
        SendMessageActivity.selectedText = entry.text;
        a.anchorRect = SendMessageActivity.getViewRect(view);
        a.listRect = SendMessageActivity.getViewRect(a.messageList);
        // A null rectangle becomes an empty one at the origin, so the position math still runs.
        Rect r = a.anchorRect != null ? a.anchorRect : new Rect();
        // x is the row's centre plus an offset, clamped between popupMargin and listWidth; centre
        // 500 with offset -100 and width 360 gives 360.
        int x = Math.max(a.popupMargin, Math.min(r.centerX() + a.popupOffsetX, a.listWidth));
        // If the popup's top would fall above the margin it goes below the row instead; y is then
        // capped at screenHeight minus the margin.
        int y = r.top + a.popupOffsetY < a.popupMargin ? r.bottom : r.top + a.popupOffsetY;
        a.optionsPopup.showAtLocation(a.messageList, Gravity.NO_GRAVITY, x, Math.min(y, a.screenHeight - a.popupMargin));
        return true;
    }
}
