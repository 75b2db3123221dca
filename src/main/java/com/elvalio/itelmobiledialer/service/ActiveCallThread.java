package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** A call is already active: bring its screen back instead of placing another. */
final class ActiveCallThread extends Thread {
	private final DialerService service;

	ActiveCallThread(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Class<?> screen = service.sipProvider.callType == 0 ? CallFrameGUIActivity.class : VideoCallFrameActivity.class;
		Intent intent = new Intent(service, screen);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}
}
