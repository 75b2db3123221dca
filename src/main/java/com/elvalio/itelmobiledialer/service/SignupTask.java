/*
 * Runs the first signup step. The switch's answer reaches the service through onSmsAck or
 * onSignupFailed. Without a provider nothing is sent.
 */
package com.elvalio.itelmobiledialer.service;

/** Sends SIGNUP with the phone number the signup screen stored in prefs "phone". */
final class SignupTask implements Runnable {
	private final DialerService service;

	SignupTask(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.sipProvider != null) {
			service.sipProvider.signup(service.getPhone());
		}
	}
}
