/*
 * Forwards each toggle of the speaker button to the call screen's static setSpeaker, with the new
 * checked state and nothing more.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SpeakerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final CallFrameGUIActivity activity;

	SpeakerCheckedChangeListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.setSpeaker(activity, isChecked);
	}
}
