/*
 * Runs Runnables sent as Message.obj on its looper's thread. Messages with any other obj are
 * dropped silently.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The service's background handler; a sent Message whose obj is a Runnable is run. */
final class ServiceHandler extends Handler {

	ServiceHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof Runnable) {
			((Runnable) msg.obj).run();
		}
	}
}
