/*
 * One instance per call opens a voice-call AudioTrack in stream mode, starts it and resets
 * LinkStatistics. Each onFrame call records the sequence number, counts the frame, then applies
 * the gain and writes the frame unless playback is muted. stop releases the track. The static mute
 * and gain flags are read on every frame, so the call screen can change them mid-call.
 */
package com.elvalio.itelmobiledialer.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the audio frames of the call (8 kHz mono 16-bit PCM) and counts them for LinkStatistics.
 */
public class AudioReceiver {
	/** Frames received in this call. */
	public static volatile int frameCount;
	/** Playback mute (the call screen's sound toggle). */
	public static volatile boolean muted;
	/** Playback gain, 1 (unity) to 5. */
	public static volatile int gainLevel = 1;

	private final AudioTrack track;

	public AudioReceiver() {
		// The buffer holds at least 4 frames: 4 × 320 bytes = 1280 bytes, or 80 ms at 16000 bytes
		// per second.
		int min = AudioTrack.getMinBufferSize(AudioSender.RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, AudioSender.RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, AudioSender.FRAME_BYTES * 4), AudioTrack.MODE_STREAM);
		track.play();
		LinkStatistics.reset();
	}

	public synchronized void onFrame(int seq, byte[] pcm) {
		LinkStatistics.onFrame(seq);
		// Muted frames are counted and recorded in the statistics too.
		frameCount++;
		if (!muted && track != null) {
			// applyGain writes into a new array, so pcm is left unchanged; level 1 leaves the
			// samples as they are.
			track.write(AudioSender.applyGain(pcm, pcm.length, gainLevel), 0, pcm.length);
		}
	}

	/**
	 * Synchronized with onFrame, so the track is not released during a write.
	 */
	public synchronized void stop() {
		track.stop();
		track.release();
	}
}
