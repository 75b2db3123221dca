/*
 * Runnable that creates a group from the activity's groupNumbers and groupName as they are when it
 * runs, not when it is built.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Asks the service to create the group the screen was opened for.
 */
final class DelayedStartRunnable implements Runnable {
    final SendMessageActivity activity;

    DelayedStartRunnable(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SendMessageActivity.createGroup(activity, activity.groupNumbers, activity.groupName);
    }
}
