/*
 * Sets the static serviceActive flag when the handler reaches it, which is after everything posted
 * before it.
 */
package com.elvalio.itelmobiledialer.service;

/** Runs after onCreate's first checkAndRegister: from now on the service counts as active. */
final class StartupRunnable implements Runnable {
	private final DialerService service;

	StartupRunnable(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		DialerService.serviceActive = true;
	}
}
