/*
 * Plays local key tones on the DTMF stream for the in-call keypad. A single ToneGenerator is made
 * up front; if it cannot be created, every later call does nothing. Callers must call release when
 * finished to free the native tone resources.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Local key tones of the in-call keypad: 0-9 are their digits, 10 is '*', 11 is '#'.
 */
public class DtmfTonePlayer {
	/**
	 * Indexed by key code, so the order must match the codes 0 to 11; any other code throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1,
			ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
			ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
			ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
			ToneGenerator.TONE_DTMF_P };
	private ToneGenerator toneGenerator;

	public DtmfTonePlayer() {
		try {
			// 80 on ToneGenerator's 0 to 100 volume scale.
			toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
		} catch (RuntimeException e) {
			toneGenerator = null;
		}
	}

	public void playTone(int code) {
		if (toneGenerator != null) {
			// Each tone stops by itself after 150 ms; a new key cuts the previous tone short.
			toneGenerator.startTone(TONES[code], 150);
		}
	}

	public void release() {
		if (toneGenerator != null) {
			toneGenerator.release();
			// Nulled so a second release or a later playTone does nothing.
			toneGenerator = null;
		}
	}
}
