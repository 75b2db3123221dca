/*
 * Labels of the video quality choices; a label's position is the value stored in the preference.
 */
package com.elvalio.itelmobiledialer.util;

/** The video quality choices, stored by index in pref "video_bitrate": 0 and 1 send 640x480, the rest 320x240. */
public final class VideoBitrates {
	public static final String[] LABELS = { "High", "Medium", "Normal", "Low" };

	private VideoBitrates() {
	}
}
