/*
 * Runnable that starts a prepared intent from the service when it runs, so the launch can be
 * posted to a handler and happen later.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

final class CallThroughStarter implements Runnable {
	private final DialerService service;
	private final Intent intent;

	CallThroughStarter(DialerService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void run() {
		service.startActivity(intent);
	}
}
