/*
 * Int constants for SIPProvider.callState, compared with ==. READY is 0, which is also the default
 * value of an int field.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * States of the one VoIP call the dialer handles at a time (SIPProvider.callState).
 */
public final class CallState {
	public static final int READY = 0;
	public static final int ACTIVE = 1;
	public static final int OUTGOING = 2;
	public static final int INCOMING = 3;

	private CallState() {
	}
}
