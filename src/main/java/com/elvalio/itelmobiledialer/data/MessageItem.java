/*
 * Holds one chat message's fields as plain public values; groupId starts as an empty string, not
 * null.
 */
package com.elvalio.itelmobiledialer.data;

/**
 * One chat message row: direction 1 incoming, 0 outgoing; status -1 sending, 200 delivered.
 */
public class MessageItem {
	public String user;
	public String content;
	public String groupId = "";
	public String callId;
	public long time;
	public int direction;
	public int read;
	public int status;
}
