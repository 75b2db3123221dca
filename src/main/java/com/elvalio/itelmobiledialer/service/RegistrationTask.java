/*
 * Creates the provider on first use and starts registration, with registrationPending set around
 * the call.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Run on a new thread by checkAndRegister: STUN with the op code, then REGISTER. */
final class RegistrationTask implements Runnable {
	private final DialerService service;

	RegistrationTask(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		synchronized (this) {
			if (service.sipProvider == null) {
				service.sipProvider = new SIPProvider(service);
			}
			// startRegistration only sends STUN and returns, so registrationPending is true only
			// while the request goes out, not until the answer.
			DialerService.registrationPending = true;
			service.updateDisplayStatus(service.getStatusText(1));
			service.sipProvider.startRegistration();
			DialerService.registrationPending = false;
		}
	}
}
