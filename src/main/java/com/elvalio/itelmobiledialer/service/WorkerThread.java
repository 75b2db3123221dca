/*
 * Drains the shared call queue and places each call as audio.
 */
package com.elvalio.itelmobiledialer.service;

/** Places the calls queued in DialerService.callQueue. */
final class WorkerThread extends Thread {
	private final DialerService service;

	WorkerThread(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// listLock is held for the whole drain, so code that adds to callQueue under the same lock
		// waits until every queued call is placed. Each entry is turned into a string first.
		synchronized (DialerService.listLock) {
			while (!DialerService.callQueue.isEmpty()) {
				service.makeCall(String.valueOf(DialerService.callQueue.remove(0)), 0);
			}
		}
	}
}
