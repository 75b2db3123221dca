/*
 * Releases the call screen's DTMF tone player and then closes the screen, in that order.
 */
package com.elvalio.itelmobiledialer.dialer;

final class EndCallRunnable implements Runnable {
	final CallFrameGUIActivity activity;

	EndCallRunnable(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.dtmfTonePlayer.release();
		activity.finish();
	}
}
