/*
 * Plain mutable holder; CallLogObserver reads it and sets type back to 0.
 */
package com.elvalio.itelmobiledialer.data;

/** The call-through being dialed: number, start time (ms) and type (3 = call-through, 0 = none). */
public class CallThroughState {
	public String number;
	public long startTime;
	public int type;
}
