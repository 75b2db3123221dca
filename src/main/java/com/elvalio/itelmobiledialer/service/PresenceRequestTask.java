/*
 * Sends a SUBSCRIBE for one user. While no provider exists yet, the request is dropped.
 */
package com.elvalio.itelmobiledialer.service;

final class PresenceRequestTask implements Runnable {
	private final DialerService service;
	private final String userId;

	PresenceRequestTask(DialerService service, String userId) {
		this.service = service;
		this.userId = userId;
	}

	@Override
	public void run() {
		if (service.sipProvider != null) {
			service.sipProvider.requestPresence(userId);
		}
	}
}
