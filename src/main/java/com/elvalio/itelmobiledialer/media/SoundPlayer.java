/*
 * Holds at most one sound at a time: either a Ringtone or a ringback ToneGenerator. setMode always
 * stops what is playing before starting the other, and both methods are synchronized so a switch
 * and a stop from different threads cannot interleave.
 */
package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;

/**
 * The call's sounds: the ringtone for an incoming call, the ringback tone while an outgoing call rings.
 */
public class SoundPlayer {
	private final Context context;
	private Ringtone ringtone;
	private ToneGenerator ringback;

	public SoundPlayer(Context context) {
		this.context = context;
	}

	/** true: ring (incoming call); false: ringback (the callee is ringing). */
	public synchronized void setMode(boolean ring) {
		// Stopping first means switching between ring and ringback never leaves both playing.
		stop();
		try {
			if (ring) {
				// getRingtone returns null when no ringtone can be found, hence the check.
				ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
				if (ringtone != null) {
					ringtone.play();
				}
			} else {
				// Volume 80 on the ToneGenerator's 0–100 scale, on the voice-call stream.
				ringback = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
				ringback.startTone(ToneGenerator.TONE_SUP_RINGTONE);
			}
		} catch (RuntimeException e) {
			// no audio device
		}
	}

	public synchronized void stop() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
		if (ringback != null) {
			ringback.stopTone();
			// Releasing frees the tone generator, and the nulls make stop safe to call again with
			// nothing playing.
			ringback.release();
			ringback = null;
		}
	}
}
