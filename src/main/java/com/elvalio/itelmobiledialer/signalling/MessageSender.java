/*
 * Builds the wire Message for an item and hands it to the provider. A fresh item gets a new id and
 * is stored before it is sent.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.data.MessageItem;
import com.elvalio.itelmobiledialer.newMessaging.Message;

/**
 * Sends one-to-one chat messages (MESSAGE) for the provider.
 */
public class MessageSender {
	private final SIPProvider provider;

	MessageSender(SIPProvider provider) {
		this.provider = provider;
	}

	/**
	 * Sends item.content to item.user (or to item.groupId); the switch's answer sets the stored status (200 or 404).
	 * A new item (callId null) is stored first through handleOutgoingMessage; a resent one keeps its row.
	 */
	public void sendMessage(MessageItem item) {
		// callId serves as both the message id and the Call-ID, so a resent item reuses the same
		// pending entry and the same stored row.
		boolean fresh = item.callId == null;
		if (fresh) {
			item.callId = provider.newId();
		}
		Message msg = new Message(item.callId, provider.service.getUsername(), item.user, item.groupId, "", "", item.content,
				item.time != 0 ? item.time : System.currentTimeMillis());
		if (fresh) {
			// Stored before sending, so the row exists when the answer updates its status.
			provider.service.handleOutgoingMessage(msg, item.content);
		}
		provider.sendMessageRequest(msg);
	}
}
