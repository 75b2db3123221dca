/*
 * Retry loop driven by the service handler. It keeps the service's retry counters up to date.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.DialerUtils;

/** Registers again every retryIntervalMs until registered or the network is gone. */
final class ReconnectTask implements Runnable {
	private final DialerService service;

	ReconnectTask(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Stops posting itself once registration succeeds or the network is down. Something else
		// must post it again to restart the loop.
		if (!SIPProvider.registered && DialerUtils.isNetworkAvailable(service)) {
			// retryCount and lastRetryTime record every attempt for the service.
			service.retryCount++;
			service.lastRetryTime = System.currentTimeMillis();
			service.checkAndRegister();
			service.serviceHandler.postDelayed(this, service.retryIntervalMs);
		}
	}
}
