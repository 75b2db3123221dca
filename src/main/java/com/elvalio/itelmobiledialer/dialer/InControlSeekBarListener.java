/*
 * Turns each move of the playback bar into a gain level, stores it on the call screen and in
 * AudioReceiver, and moves the label highlight.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.media.AudioReceiver;

/**
 * Bar positions 0-4 are the playback gain levels 1-5; the chosen level's label is highlighted.
 */
final class InControlSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final CallFrameGUIActivity activity;

	InControlSeekBarListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// For example, progress 2 gives level 3.
		int level = progress + 1;
		// The old highlight is cleared before the new one is set, so only one label stays marked.
		CallFrameGUIActivity.clearLevelHighlight(activity, bar);
		CallFrameGUIActivity.highlightLevel(activity, bar, level);
		activity.inControlLevel = level;
		AudioReceiver.gainLevel = level;
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
