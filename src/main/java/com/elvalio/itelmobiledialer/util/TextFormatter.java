/*
 * Display formatting of chat and presence text; emoticon replacement is its only change to the
 * text.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/**
 * Formats message texts and presence notes for display: emoticon texts become their symbols.
 */
public class TextFormatter {
    public static CharSequence format(Context context, String text) {
        if (text == null) {
            // Null gives an empty string, so callers can set the result on a view directly.
            return "";
        }
        for (Emoticon emoticon : EmoticonStore.emoticons) {
            // Applied in list order over the whole text, so every occurrence of each emoticon text
            // is replaced.
            text = text.replace(emoticon.text, emoticon.symbol);
        }
        return text;
    }
}
