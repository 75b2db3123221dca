/*
 * Reusable Runnable: call setMessage before each post, because run reads the last values set, and
 * a second setMessage before run overwrites the first.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/** After an incoming IM: notify, and tell an open chat ("new_message" = sender) to reload. */
final class MessageUpdater implements Runnable {
	private final DialerService service;
	private String user, content, groupId;

	MessageUpdater(DialerService service) {
		this.service = service;
	}

	void setMessage(String user, String content, String groupId) {
		this.user = user;
		this.content = content;
		this.groupId = groupId;
	}

	@Override
	public void run() {
		service.showNotification(user, content, groupId);
		// A local broadcast, so only receivers inside this app process get it.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("new_message", user);
		LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
	}
}
