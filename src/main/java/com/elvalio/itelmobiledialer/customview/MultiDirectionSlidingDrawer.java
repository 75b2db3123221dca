/*
 * Adapts the two dialpad listener interfaces to SlidingDrawer's own open and close callbacks.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The in-call keypad drawer: a SlidingDrawer (android:handle, android:content in the layout)
 * that reports opening and closing to the app's own listener types.
 */
@SuppressWarnings("deprecation")
public class MultiDirectionSlidingDrawer extends SlidingDrawer {

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawerOpenListener(final DrawerOpenListener listener) {
		// Each call wraps the listener in a new SlidingDrawer listener, which replaces the one set
		// before, since SlidingDrawer holds a single open listener.
		setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				listener.onDialpadOpened();
			}
		});
	}

	public void setOnDrawerCloseListener(final DrawerCloseListener listener) {
		// Same adapting for closing; the last listener set wins.
		setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				listener.onDialpadClosed();
			}
		});
	}

}
