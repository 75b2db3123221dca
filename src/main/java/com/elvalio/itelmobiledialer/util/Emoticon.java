/*
 * Immutable pair; TextFormatter replaces each text with its symbol.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * One emoticon: the text typed and sent, and the symbol it is shown as.
 */
public class Emoticon {
    public final String text;
    public final String symbol;

    public Emoticon(String text, String symbol) {
        this.text = text;
        this.symbol = symbol;
    }
}
