/*
 * Runnable form of pauseRegistration, so it can be posted like the other tasks.
 */
package com.elvalio.itelmobiledialer.service;

final class StopRegistrationTask implements Runnable {
	private final DialerService service;

	StopRegistrationTask(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.pauseRegistration();
	}
}
