/*
 * Final teardown of the video call screen, run on the main thread.
 */
package com.elvalio.itelmobiledialer.video;

/** Tears the screen down on the main thread (posted by postAction). */
final class EndCallRunnable implements Runnable {
	final VideoCallFrameActivity activity;

	EndCallRunnable(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.videoPlayer != null) {
			this.activity.videoPlayer.stop();
			// Stops before releasing; nulling the field makes a second run skip the player.
			this.activity.videoPlayer.release();
			this.activity.videoPlayer = null;
		}
		if (this.activity.hideTimer != null) {
			// Cancelled so no hide task posts to the activity after it has finished.
			this.activity.hideTimer.cancel();
		}
		this.activity.releaseWifiLock();
		this.activity.finish();
	}
}
