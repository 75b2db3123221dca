/*
 * Runnable that stops SIP registration, unpublishes, closes the provider, then clears the shared
 * registered flag and stops the sound player.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Tears down signalling after the service stops. */
final class CleanupTask implements Runnable {
	private final DialerService service;

	CleanupTask(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Skipped when no provider exists, but the registered flag and the sound player are reset
		// either way.
		if (service.sipProvider != null) {
			service.sipProvider.stopRegistration();
			service.sipProvider.unpublish();
			service.sipProvider.close();
		}
		SIPProvider.registered = false;
		service.stopSoundPlayer();
	}
}
