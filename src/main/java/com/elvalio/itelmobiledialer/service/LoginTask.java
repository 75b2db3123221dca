/*
 * Run on the service handler after a login: it registers once, on the first run, then posts itself
 * again every retryIntervalMs until SIPProvider.registered is true, when it adds the account and
 * stops.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Registers with the credentials now in prefs and adds the Android account once registered. */
final class LoginTask implements Runnable {
	private final DialerService service;
	private int tries = 0;

	LoginTask(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (SIPProvider.registered) {
			service.addAccount();
			return;
		}
		// tries counts runs. Only run 1 registers, and the task is posted again while tries < 15,
		// so there are at most 15 runs.
		if (tries++ == 0) {
			service.checkAndRegister();
		}
		if (tries < 15) {
			service.serviceHandler.postDelayed(this, service.retryIntervalMs);
		}
	}
}
