/*
 * Wraps one camera held in a static field, so isOpen and release act on it from any instance.
 * Calls go in the order open, setPreviewSize, setPreviewDisplay, startPreview. open records the id
 * in VideoCallFrameActivity.cameraId, which switchCamera flips between 0 and 1. Each preview frame
 * goes to the encoder once one is set.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;

import java.io.IOException;

/**
 * STAND-IN camera wrapper over android.hardware.Camera (Robolectric's shadow off-device): shows
 * the preview and hands each NV21 preview frame to the encoder.
 */
@SuppressWarnings("deprecation")
public class VideoCamera implements Camera.PreviewCallback {
	private static Camera camera;
	private Encoder encoder;
	private SurfaceHolder holder;

	public VideoCamera(Context context) {
	}

	public static boolean isOpen() {
		return camera != null;
	}

	public static boolean hasCamera(int id) {
		return id < Camera.getNumberOfCameras();
	}

	public boolean open(int id, int orientation) {
		try {
			camera = Camera.open(id);
		} catch (RuntimeException e) {
			return false;
		}
		VideoCallFrameActivity.cameraId = id;
		camera.setDisplayOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
		camera.setPreviewCallback(this);
		return true;
	}

	public boolean setPreviewSize(int width, int height) {
		try {
			Camera.Parameters p = camera.getParameters();
			p.setPreviewSize(width, height);
			p.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(p);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public void setEncoder(Encoder encoder) {
		this.encoder = encoder;
	}

	public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		// The holder is kept so switchCamera can attach the new camera to the same surface.
		this.holder = holder;
		camera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		camera.startPreview();
	}

	public void release() {
		if (camera != null) {
			// The callback is cleared first so no frame reaches the encoder while the camera shuts
			// down.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** rotation is the display's Surface.ROTATION_* value. */
	public void updateRotation(int rotation, int width, int height) {
		if (camera != null) {
			// ROTATION_0 gives 90, ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270
			// gives 180.
			camera.setDisplayOrientation((450 - rotation * 90) % 360);
		}
	}

	public void switchCamera(int width, int height, int orientation) {
		release();
		// The preview restarts only when both the open and the size call succeed.
		if (open(1 - VideoCallFrameActivity.cameraId, orientation) && setPreviewSize(width, height)) {
			try {
				setPreviewDisplay(holder);
				startPreview();
			} catch (IOException e) {
				VideoCallFrameActivity.sendVideoCrashed(VideoCallFrameActivity.cameraPreview.getContext(), e.toString());
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		if (encoder != null) {
			encoder.onFrame(data);
		}
	}
}
