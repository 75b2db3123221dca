/*
 * Runs as its own thread for one call, from start() until stopSending(). Each pass reads up to 320
 * bytes, which is 160 samples or 20 ms at 8 kHz. It sends them with a sequence number through
 * SIPProvider.sendAudioPacket, then sleeps until the next 20 ms slot. The static counters, mute
 * and gain are shared with the call screen and read on every frame.
 */
package com.elvalio.itelmobiledialer.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Sends the microphone as 20 ms frames of 8 kHz mono 16-bit PCM, one MEDIA datagram each.
 */
public class AudioSender extends Thread {
	/**
	 * 320 bytes = 160 samples × 2 bytes, and 8000 / 160 = 50 frames a second, so each frame is 20
	 * ms.
	 */
	public static final int RATE = 8000, FRAME_BYTES = 320;
	/** Frames sent in this call. */
	public static volatile int frameCount;
	/** Mute: silence goes out instead of the microphone. */
	public static volatile boolean muted;
	/** Microphone gain, 1 (unity) to 5. */
	public static volatile int gainLevel = 1;

	private volatile boolean running = true;

	public AudioSender() {
		super("AudioSender");
	}

	@Override
	public void run() {
		int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME_BYTES * 4));
		rec.startRecording();
		byte[] buf = new byte[FRAME_BYTES];
		long start = System.currentTimeMillis();
		// seq goes up on every pass, even when read returns nothing, so the receiver's
		// LinkStatistics counts that slot as missing.
		int seq = 0;
		try {
			while (running) {
				int n = rec.read(buf, 0, FRAME_BYTES);
				if (n > 0) {
					// Muting sends zeros of the same length n, so the receiver still gets a frame
					// for every sequence number.
					SIPProvider.sendAudioPacket(seq, muted ? new byte[n] : applyGain(buf, n, gainLevel));
					frameCount++;
				}
				seq++;
				// keeps the 20 ms pace where read() does not block
				long wait = start + seq * 20L - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
			}
		} catch (InterruptedException e) {
		} finally {
			// Runs on every way out of the loop, including the interrupt from stopSending during
			// the sleep.
			rec.stop();
			rec.release();
		}
	}

	public void stopSending() {
		running = false;
		// The interrupt ends a pending sleep at once; the cleared flag ends the loop when the
		// thread is in read instead.
		interrupt();
	}

	/** Scales 16-bit little-endian samples by 1 + (level - 1) / 2, clipped to 16 bits. */
	public static byte[] applyGain(byte[] pcm, int len, int level) {
		byte[] out = new byte[len];
		// An odd trailing byte is skipped and stays zero in the output.
		for (int i = 0; i + 1 < len; i += 2) {
			// The low byte is masked to 0..255 and the high byte keeps its sign through the shift.
			// Example: 0x00, 0x80 gives −32768.
			int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			// Integer math: level 2 gives s × 3 / 2, level 3 doubles, level 5 triples. Example: s
			// = 20000 at level 3 gives 40000, clipped to 32767.
			s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s * (level + 1) / 2));
			out[i] = (byte) s;
			out[i + 1] = (byte) (s >> 8);
		}
		return out;
	}
}
