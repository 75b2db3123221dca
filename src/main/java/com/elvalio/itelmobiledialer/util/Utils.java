/*
 * Static string helpers shared by the chat screens.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/**
 * Small helpers of the chat screens.
 */
public class Utils {
    /** Joins the parts with sep: {"1", "2"} gives "1;2" for ";". */
    public static String join(String sep, String[] parts) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // The separator only goes between parts, so an empty array gives "" and one part gives
            // that part unchanged.
            out.append(i == 0 ? "" : sep).append(parts[i]);
        }
        return out.toString();
    }

    /** An int id of this user, taken from the stored username. */
    public static int getOwnId(Context context) {
        // "MobileDialer" is opened in private mode (0); String.hashCode is fixed by the language,
        // so the same username gives the same id on every run.
        return context.getSharedPreferences("MobileDialer", 0).getString("username", "").hashCode();
    }
}
