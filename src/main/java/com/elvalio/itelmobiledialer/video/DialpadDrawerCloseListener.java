/*
 * Restores the keypad button's closed look when the in-call dialpad drawer closes.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DrawerCloseListener;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class DialpadDrawerCloseListener implements DrawerCloseListener {
	final VideoCallFrameActivity activity;

	DialpadDrawerCloseListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDialpadClosed() {
		// Puts back the icon that invites opening the dialpad and removes the highlight from the
		// keypad button.
		this.activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
		this.activity.keypadButton.setBackgroundColor(this.activity.getResources().getColor(
				android.R.color.transparent));
	}
}
