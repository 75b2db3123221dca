/*
 * Checks two VideoCallFrameActivity rules without a switch or network. open() sets the
 * video_bitrate preference and a static ACTIVE call state before building the screen, and close(),
 * also run as @After, destroys it and restores READY.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
	ActivityController<VideoCallFrameActivity> screen;

	VideoCallFrameActivity open(int bitrateIndex) {
		// Written before the activity is built so its onCreate reads the new index.
		RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
				.putInt("video_bitrate", bitrateIndex).commit();
		// The screen is built with a static ACTIVE call state, which close() puts back to READY.
		SIPProvider.callState = CallState.ACTIVE;
		screen = Robolectric.buildActivity(VideoCallFrameActivity.class,
				new Intent().putExtra("codec_type", "264").putExtra("number", "1002")).setup();
		return screen.get();
	}

	@After
	public void close() {
		screen.destroy();
		SIPProvider.callState = CallState.READY;
	}

	@Test
	public void bitrateIndexGivesFrameSize() {
		// Indexes 0 and 1 give 640x480; 2 and 3 give 320x240.
		int[][] sizes = { { 640, 480 }, { 640, 480 }, { 320, 240 }, { 320, 240 } };
		for (int i = 0; i < 4; i++) {
			VideoCallFrameActivity a = open(i);
			assertEquals(sizes[i][0] + "x" + sizes[i][1], a.frameWidth + "x" + a.frameHeight);
			close();
		}
		// Leaves a live screen for @After close(), which would otherwise destroy the last screen a
		// second time.
		open(2);
	}

	/** The bar hides 5 s after the LAST tap, not the first. */
	@Test
	public void controlsHideFiveSecondsAfterTheLastTap() throws Exception {
		VideoCallFrameActivity a = open(2);
		a.toggleControls();
		// Real sleeps: tap at 0 s, tap again at 3 s, check at 6 s, when 5 s have passed since the
		// first tap but not since the last.
		Thread.sleep(3000);
		a.toggleControls();
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, a.controlsLayout.getVisibility());
		// At about 8.5 s, plus 1 s of looper time, 5 s have passed since the last tap, so both
		// bars must be hidden.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, a.controlsLayout.getVisibility());
		assertEquals(View.INVISIBLE, a.durationLayout.getVisibility());
	}
}
