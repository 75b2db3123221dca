/*
 * Converts each NV21 camera frame to I420 and rotates it in the same pass. The luma plane is
 * copied, and the interleaved chroma is split into a U plane followed by a V plane; every sample
 * goes through index. The frame size is static and shared by all callers, so setFrameSize must run
 * before frames arrive.
 */
package com.elvalio.itelmobiledialer.video.utility;

import android.content.res.Configuration;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * Turns the camera's NV21 frames into the encoder's I420 layout, upright: in portrait the frame is
 * turned 90 degrees (back camera) or 270 degrees (front camera).
 */
public final class ColorFormatAndRotationHandler {
	private static int width = 240, height = 320;

	private ColorFormatAndRotationHandler() {
	}

	/** The upright (portrait) size; the camera delivers height x width. */
	public static void setFrameSize(int w, int h) {
		width = w;
		height = h;
	}

	public static byte[] convert(byte[] nv21) {
		int sw = height, sh = width, cw = sw / 2, ch = sh / 2;
		int rot = VideoCallFrameActivity.orientation != Configuration.ORIENTATION_PORTRAIT ? 0
				: VideoCallFrameActivity.cameraId == 1 ? 270 : 90;
		byte[] out = new byte[sw * sh * 3 / 2];
		for (int y = 0; y < sh; y++) {
			for (int x = 0; x < sw; x++) {
				out[index(x, y, sw, sh, rot)] = nv21[y * sw + x];
			}
		}
		// NV21 stores V before U in each pair, so byte s goes to the V plane and s+1 to U. With
		// sw=320 and sh=240, U starts at 76800 and V at 96000.
		int u = sw * sh, v = u + cw * ch;
		for (int y = 0; y < ch; y++) {
			for (int x = 0; x < cw; x++) {
				int s = sw * sh + y * sw + 2 * x, d = index(x, y, cw, ch, rot);
				out[v + d] = nv21[s];
				out[u + d] = nv21[s + 1];
			}
		}
		return out;
	}

	private static int index(int x, int y, int w, int h, int rot) {
		if (rot == 90) {
			// At 90 degrees, source pixel (x, y) lands at row x, column h-1-y, in an image h wide.
			// With w=320 and h=240, pixel (0, 0) goes to index 239.
			return x * h + h - 1 - y;
		}
		if (rot == 270) {
			return (w - 1 - x) * h + y;
		}
		return y * w + x;
	}
}
