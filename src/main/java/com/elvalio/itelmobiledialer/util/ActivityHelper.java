/*
 * Process-wide foreground flag for the app's screens. All the resume-style methods set it true,
 * and all the leaving or paused methods set it false through userLeaving. It is volatile so other
 * threads read the latest value.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * Tracks whether a screen of the app is in the foreground.
 */
public class ActivityHelper {
    public static volatile boolean inForeground;

    public static void activityResumed() {
        inForeground = true;
    }

    public static void userLeaving() {
        inForeground = false;
    }

    public static void activityLeaving() {
        userLeaving();
    }

    public static void onActivityResumed() {
        activityResumed();
    }

    public static void activityPaused() {
        userLeaving();
    }

    public static void onActivityResume() {
        activityResumed();
    }
}
