/*
 * Values of one bound message row; path is set only for file rows.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * The long-pressed message.
 */
final class MessageEntry {
    long id;
    String number, groupId, text;
    int direction;
    String path;
}
