/*
 * Moves a chosen image on each scroll change; with no image set, scrolling behaves as in a plain
 * ScrollView.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * ScrollView whose header image moves at half the scroll speed.
 */
public class ParallaxScrollView extends ScrollView {
	private ImageView parallaxImageView;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImageView(ImageView imageView) {
		parallaxImageView = imageView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// t is the new vertical offset. After a 200 px scroll the image is pushed down 100 px, so
		// on screen it rises only 100.
		if (parallaxImageView != null)
			parallaxImageView.setTranslationY(t / 2f);
	}
}
