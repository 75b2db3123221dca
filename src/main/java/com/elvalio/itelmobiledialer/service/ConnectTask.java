/*
 * Runnable wrapper that calls checkAndRegister on the service, so registration can be posted to a
 * handler.
 */
package com.elvalio.itelmobiledialer.service;

final class ConnectTask implements Runnable {
	private final DialerService service;

	ConnectTask(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.checkAndRegister();
	}
}
