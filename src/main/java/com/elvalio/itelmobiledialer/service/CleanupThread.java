/*
 * Runs the service's cleanupTask on a thread of its own instead of the caller's thread.
 */
package com.elvalio.itelmobiledialer.service;

final class CleanupThread extends Thread {
	private final DialerService service;

	CleanupThread(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.cleanupTask.run();
	}
}
