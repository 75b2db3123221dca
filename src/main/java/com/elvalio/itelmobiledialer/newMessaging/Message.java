/*
 * Holds one chat message in immutable form: call id, sender, recipient, optional group details,
 * body and timestamp.
 */
package com.elvalio.itelmobiledialer.newMessaging;

/**
 * One chat message as carried by MESSAGE: sender, recipient (user or group), body and time.
 */
public class Message {
	private final String callId, fromUser, user, groupId, groupName, groupMembers, content;
	private final long timeStamp;

	public Message(String callId, String fromUser, String user, String groupId, String groupName,
			String groupMembers, String content, long timeStamp) {
		this.callId = callId;
		this.fromUser = fromUser;
		this.user = user;
		// Null group fields become "", so callers can test groupId.length() without a null check.
		// callId, fromUser, user and content are kept exactly as passed.
		this.groupId = groupId == null ? "" : groupId;
		this.groupName = groupName == null ? "" : groupName;
		this.groupMembers = groupMembers == null ? "" : groupMembers;
		this.content = content;
		this.timeStamp = timeStamp;
	}

	public String getCallID() {
		return callId;
	}

	public String getFromUser() {
		return fromUser;
	}

	/** The recipient of an outgoing message. */
	public String getUser() {
		return user;
	}

	/** "" for a one-to-one message. */
	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	/** Members ";"-joined. */
	public String getGroupMembers() {
		return groupMembers;
	}

	public String getMsgContent() {
		return content;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
