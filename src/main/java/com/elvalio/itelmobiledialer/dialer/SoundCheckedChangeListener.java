/*
 * Forwards each toggle of the sound button to the call screen's static setSoundMuted, passing the
 * checked state as the muted flag.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SoundCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final CallFrameGUIActivity activity;

	SoundCheckedChangeListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		CallFrameGUIActivity.setSoundMuted(activity, isChecked);
	}
}
