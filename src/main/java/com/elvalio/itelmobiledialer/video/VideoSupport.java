/*
 * Static video flags. isSupported reports whether the device has at least one camera. loadSettings
 * copies the video_enabled preference into enabled, with true as the default; enabled stays false
 * until loadSettings runs.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.SharedPreferences;
import android.hardware.Camera;

/** Whether video calls can be offered: the device has a camera and the user has not turned video off. */
public final class VideoSupport {
	public static boolean enabled = false;

	private VideoSupport() {
	}

	public static boolean isSupported() {
		return Camera.getNumberOfCameras() > 0;
	}

	public static void loadSettings(SharedPreferences prefs) {
		enabled = prefs.getBoolean("video_enabled", true);
	}
}
