/*
 * Ties remote video to the life of the player's surface. When the surface is created, playback
 * starts on it with true and the start of media is marked. When the surface is destroyed,
 * receiving stops and the player is stopped and released. Size changes are ignored.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

/** Remote video plays once the player's surface exists. */
final class VideoSurfaceCallback implements SurfaceHolder.Callback {
	final VideoCallFrameActivity activity;

	VideoSurfaceCallback(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		VideoCallFrameActivity.startPlaying(this.activity, new RenderingSurface(holder), true);
		VideoCallFrameActivity.markMediaStarted(this.activity);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		if (this.activity.mediaController != null) {
			this.activity.mediaController.stopReceiving();
		}
		if (this.activity.videoPlayer != null) {
			this.activity.videoPlayer.stop();
			this.activity.videoPlayer.release();
		}
	}
}
