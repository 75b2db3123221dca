/*
 * Carries one contact's number, presence state and note as plain public fields, keyed by id.
 */
package com.elvalio.itelmobiledialer.data;

/**
 * One presence row of the contacts table (status 1 online, 2 busy, 3 away, 4 offline).
 */
public class PresenceInfo {
    public int id;
    public String number;
    public int presenceState;
    public String presenceNote;
}
