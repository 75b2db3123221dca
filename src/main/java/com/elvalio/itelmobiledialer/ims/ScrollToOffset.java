/*
 * Selects the row at activity.position, which is read when run rather than when built, so the last
 * value set before it runs applies.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Keeps the reader's place after older messages were added above.
 */
final class ScrollToOffset implements Runnable {
    final SendMessageActivity activity;

    ScrollToOffset(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageList.setSelection(activity.position);
    }
}
