/*
 * Wraps a SurfaceHolder for the players. lock returns a canvas, which can be null, and post must
 * follow every non-null lock to show and release that canvas.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/** The surface the remote video is drawn on. */
public final class RenderingSurface {
	final SurfaceHolder holder;

	public RenderingSurface(SurfaceHolder holder) {
		this.holder = holder;
	}

	Canvas lock() {
		return holder.lockCanvas();
	}

	void post(Canvas canvas) {
		holder.unlockCanvasAndPost(canvas);
	}
}
