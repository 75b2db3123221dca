/*
 * Runs the local camera for a video call, following the camera preview surface's life cycle. When
 * the surface is created, it opens a camera if none is open, then asks the activity for an
 * encoder, attaches the encoder and the surface to the camera, and starts the preview. When the
 * surface is destroyed, it releases the camera and stops the encoder. The camera and encoder live
 * in activity fields, and the camera id and orientation in its statics. A failure during setup
 * finishes the activity.
 */
package com.elvalio.itelmobiledialer.video;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.VideoCamera;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class CameraPreviewCallback implements SurfaceHolder.Callback {
	final VideoCallFrameActivity activity;

	CameraPreviewCallback(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.i("encodingCallback", "surfaceCreated");

		// A camera that is already open is reused as it is; only the encoder below is rebuilt on
		// every surfaceCreated.
		if (this.activity.camera == null || !VideoCamera.isOpen()) {
			this.activity.camera = new VideoCamera(this.activity.getApplicationContext());
			// Camera id 1 is used when present; otherwise id 0 is used and the switch button is
			// hidden.
			if (VideoCamera.hasCamera(1)) {
				VideoCallFrameActivity.cameraId = 1;
			} else {
				VideoCallFrameActivity.cameraId = 0;
				this.activity.findViewById(R.id.cameraSwitchButton).setVisibility(View.GONE);
			}
			if (!this.activity.camera.open(VideoCallFrameActivity.cameraId,
					VideoCallFrameActivity.orientation)) {
				Log.e("Camera", "Failed to open camera");
				
				this.activity.finish();
				return;
			}

			if (!this.activity.camera.setPreviewSize(this.activity.frameWidth,
					this.activity.frameHeight)) {
				Log.e("Camera", "Failed to access camera");
				this.activity.finish();
				return;
			}
		}

		// Runs on both paths above; createEncoder returns null for a codecType it has no encoder
		// for, or if the encoder's constructor throws.
		this.activity.encoder = this.activity.createEncoder();

		if (this.activity.encoder == null) {
			Log.e(VideoCallFrameActivity.TAG, "Encoder is null! Exiting...");
			Toast.makeText(this.activity.getApplicationContext(),
					"Video not available! Encoder is null.", 
					Toast.LENGTH_LONG).show();
			this.activity.finish();
			return;
		}

		Log.d(VideoCallFrameActivity.TAG, "encodingCallback surfaceCreated");
		try {
			// The encoder is handed to the camera before the preview starts.
			this.activity.camera.setEncoder(this.activity.encoder);
			this.activity.camera.setPreviewDisplay(holder);
			this.activity.camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			this.activity.finish();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder,
			int format, int width, int height) {
		Log.d(VideoCallFrameActivity.TAG, "encodingCallback surfaceChanged");
		// Draws the preview surface above the window and the remote video surface, so the preview
		// stays visible on top of the video.
		VideoCallFrameActivity.cameraPreview.setZOrderOnTop(true);
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Log.w(VideoCallFrameActivity.TAG,
				"encodingCallback surfaceDestroyed");
		try {
			/* Free up resources related to Camera recorder. */
			if (this.activity.camera != null) {
				this.activity.camera.release();
			}
			if (this.activity.encoder != null) {
				this.activity.encoder.stop();
				this.activity.encoder.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Broadcasts kill_video_activity with an empty message, the action the activity's kill
			// receiver listens for.
			VideoCallFrameActivity.sendVideoCrashed(this.activity, "");
		}
	}

}
