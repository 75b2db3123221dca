/*
 * Polls SIPProvider.callState once a second on its own thread. When the state is READY it calls
 * the activity's postAction and exits; cancel stops it early.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

/**
 * Watches the call for the whole life of the screen: once the call is over (READY), the screen
 * ends. The media path itself is kept open by the call's audio on the same socket.
 */
final class KeepAliveThread extends Thread {
	final VideoCallFrameActivity activity;
	private volatile boolean running = true;

	KeepAliveThread(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		while (running) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			// running is checked again after the sleep, so a cancel that lands after the sleep
			// ends but before this test never reaches postAction.
			if (running && SIPProvider.callState == CallState.READY) {
				this.activity.postAction();
				return;
			}
		}
	}

	final void cancel() {
		running = false;
		interrupt();
	}
}
