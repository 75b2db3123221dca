/*
 * setup only clears RootActivity.serviceStopped.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

/** One-time setup in onCreate: the service runs again (onDestroy sets serviceStopped). */
final class ServiceSetup {
	private final DialerService service;

	ServiceSetup(DialerService service) {
		this.service = service;
	}

	void setup() {
		// The flag is static, so every screen sees the service as running again.
		RootActivity.serviceStopped = false;
	}
}
