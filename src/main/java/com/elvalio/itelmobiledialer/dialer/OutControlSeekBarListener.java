/*
 * Turns each move of the microphone bar into a gain level, stores it on the call screen and in
 * AudioSender, and moves the label highlight.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.media.AudioSender;

/**
 * Bar positions 0-4 are the microphone gain levels 1-5; the chosen level's label is highlighted.
 */
final class OutControlSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final CallFrameGUIActivity activity;

	OutControlSeekBarListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Progress 0 gives level 1, and progress 4 gives level 5.
		int level = progress + 1;
		// Clearing before highlighting keeps a single label marked.
		CallFrameGUIActivity.clearLevelHighlight(activity, bar);
		CallFrameGUIActivity.highlightLevel(activity, bar, level);
		activity.outControlLevel = level;
		AudioSender.gainLevel = level;
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
