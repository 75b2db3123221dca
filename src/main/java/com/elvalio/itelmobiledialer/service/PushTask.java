/*
 * Run when a push arrives: it registers only if not already registered, so repeated pushes cause
 * no extra registrations.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class PushTask implements Runnable {
	private final DialerService service;

	PushTask(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (!SIPProvider.registered) {
			service.checkAndRegister();
		}
	}
}
