/*
 * When run, selects the last row of the message list, getCount() − 1. The count is read at run
 * time, so rows added before the runnable runs are included.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Scrolls the chat to its newest message.
 */
final class ScrollToLatest implements Runnable {
    final SendMessageActivity activity;

    ScrollToLatest(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}
