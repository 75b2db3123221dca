/*
 * Each time it runs, selects row 0 of the activity's message list, its first row.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Scrolls the chat to its oldest message.
 */
final class ScrollToTop implements Runnable {
    final SendMessageActivity activity;

    ScrollToTop(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageList.setSelection(0);
    }
}
