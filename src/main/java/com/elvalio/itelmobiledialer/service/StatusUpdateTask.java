/*
 * Maps the stored presence word to the provider's numeric status and publishes it with the stored
 * note.
 */
package com.elvalio.itelmobiledialer.service;

/** Publishes the own presence that StatusChangeFragment stored in prefs. */
final class StatusUpdateTask implements Runnable {
	private final DialerService service;
	private final String key;

	StatusUpdateTask(DialerService service, String key) {
		this.service = service;
		this.key = key;
	}

	@Override
	public void run() {
		String status = service.prefs.getString("presence_status", "available");
		// busy gives 2, away 3 and closed 4. Any other word, including the default "available",
		// gives 1 (online).
		int code = "busy".equals(status) ? 2 : "away".equals(status) ? 3 : "closed".equals(status) ? 4 : 1;
		if (service.sipProvider != null) {
			service.sipProvider.publish(code, service.prefs.getString("presence_note", ""));
		}
	}
}
