/*
 * Moves playback from the primary decoder to the fallback one. The current receiver is stopped,
 * then startPlaying runs again on a new RenderingSurface over the same player view, passing false
 * where the first start passes true.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/** The primary decoder failed: play on through the fallback decoder. */
final class OpenDecoderReceiver extends BroadcastReceiver {
	final VideoCallFrameActivity activity;

	OpenDecoderReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (this.activity.mediaController != null) {
			// Stopping first clears SIPProvider.videoSink, if it is still this receiver, before
			// startPlaying sets up the next one.
			this.activity.mediaController.stopReceiving();
		}
		VideoCallFrameActivity.startPlaying(this.activity,
				new RenderingSurface(this.activity.videoPlayerView.getHolder()), false);
	}
}
