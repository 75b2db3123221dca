/*
 * Swaps the dial-pad handle image to the open icon once the drawer closes, so the handle shows
 * what a tap does next.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DrawerCloseListener;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class DialpadDrawerCloseListener implements DrawerCloseListener {
	final CallFrameGUIActivity activity;

	DialpadDrawerCloseListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDialpadClosed() {
		activity.dialpadHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
	}
}
