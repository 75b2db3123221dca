package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.data.MessageItem;

/**
 * Sends one-to-one chat messages (MESSAGE) for the provider. CONTRACT SKELETON.
 */
public class MessageSender {
	private final SIPProvider provider;

	MessageSender(SIPProvider provider) {
		this.provider = provider;
	}

	/** Sends item.content to item.user; the switch's answer sets the stored status (200 or 404). */
	public void sendMessage(MessageItem item) {
	}
}
