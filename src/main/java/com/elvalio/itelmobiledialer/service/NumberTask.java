/*
 * Holds one number and, when run, calls makeCall(number, 0) on whatever thread runs it.
 */
package com.elvalio.itelmobiledialer.service;

/** postTaskWithArg: the public route to makeCall for an audio call. */
final class NumberTask implements Runnable {
	private final DialerService service;
	private final String number;

	NumberTask(DialerService service, String number) {
		this.service = service;
		this.number = number;
	}

	@Override
	public void run() {
		service.makeCall(number, 0);
	}
}
