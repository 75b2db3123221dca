package com.elvalio.itelmobiledialer.util;

import java.util.Arrays;
import java.util.List;

/**
 * The emoticons of the emoticon pad, indexed by position.
 */
public class EmoticonStore {
    /**
     * Fixed-size list: positions match the pad and set the replacement order in TextFormatter.
     * Some symbols are surrogate pairs, two chars each.
     */
    public static final List<Emoticon> emoticons = Arrays.asList(
            new Emoticon(":)", "\u263A"), new Emoticon(":(", "\u2639"), new Emoticon(";)", "\uD83D\uDE09"),
            new Emoticon(":D", "\uD83D\uDE00"), new Emoticon(":P", "\uD83D\uDE1B"), new Emoticon(":O", "\uD83D\uDE2E"),
            new Emoticon("<3", "\u2764"), new Emoticon("(y)", "\uD83D\uDC4D"));
}
