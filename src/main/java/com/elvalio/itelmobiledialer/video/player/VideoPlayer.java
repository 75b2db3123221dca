/*
 * Base of the players. Subclasses decide in onFrame whether a frame can be drawn, then call draw
 * with their codec's header length. draw skips that header, reads the next width*height bytes as
 * luma, and draws them as grey scaled to the whole canvas. stop makes every later draw return at
 * once; release drops the surface.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * STAND-IN renderer: the frames are raw I420 bytes after the codec's picture header; the luma
 * plane is drawn grey, scaled onto the surface.
 */
public abstract class VideoPlayer {
	private RenderingSurface surface;
	private int width, height;
	volatile boolean stopped;
	/** Frames drawn (or counted, where the surface gives no canvas). */
	public volatile int framesShown;

	public void setVideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setRenderingSurface(RenderingSurface surface) {
		this.surface = surface;
	}

	public void stop() {
		stopped = true;
	}

	public void release() {
		surface = null;
	}

	/** One whole frame from the receiver. */
	public abstract void onFrame(byte[] frame);

	final void draw(byte[] frame, int headerLength) {
		if (stopped) {
			return;
		}
		framesShown++;
		RenderingSurface s = surface;
		Canvas canvas = s == null ? null : s.lock();
		if (canvas == null) {
			return;
		}
		int n = width * height;
		// A frame shorter than one luma plane is not drawn, but the canvas is still posted, so
		// every locked canvas is released.
		if (frame.length - headerLength >= n) {
			int[] px = new int[n];
			for (int i = 0; i < n; i++) {
				int y = frame[headerLength + i] & 0xFF;
				// Opaque grey: luma 0x80 becomes 0xFF808080.
				px[i] = 0xFF000000 | y << 16 | y << 8 | y;
			}
			Bitmap bmp = Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
			canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		}
		s.post(canvas);
	}
}
