/*
 * Places a VoIP call on its own thread, because makeCall sends a datagram. Nothing happens without
 * a provider.
 */
package com.elvalio.itelmobiledialer.service;

final class VoipCallThread extends Thread {
	private final DialerService service;
	private final String number;

	VoipCallThread(DialerService service, String number) {
		this.service = service;
		this.number = number;
	}

	@Override
	public void run() {
		if (service.sipProvider != null) {
			service.sipProvider.makeCall(number);
		}
	}
}
