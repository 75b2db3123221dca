/*
 * Base of the video senders. Camera frames come in through onFrame and wait in a small queue. One
 * thread, started by start, converts each frame to I420, encodes it and hands it to the subclass's
 * packetize, which calls send once per payload. send builds the 5-byte header and numbers every
 * payload from one counter that runs for the whole call. stop interrupts the thread; timestamps
 * count from the value given to setStartTime.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.LockSupport;

/**
 * STAND-IN codec base: encode() stands in for the device codec (the frame goes through as raw
 * bytes). The packetising and the sending are the app's own: each encoded frame is cut into
 * payloads of at most MAX_PAYLOAD bytes, each with a 5-byte header (marker byte, 0x80 on the
 * frame's last packet, then the 32-bit timestamp in 90 kHz units), sent as MEDIA datagrams.
 */
public abstract class Encoder implements Runnable {
	public static final int MAX_PAYLOAD = 1200;
	public static final int HEADER = 5;

	protected final int width, height;
	/**
	 * Holds at most 3 frames. onFrame uses offer, so when the queue is full the new frame is
	 * dropped and the camera callback never blocks.
	 */
	private final BlockingQueue<byte[]> frames = new ArrayBlockingQueue<byte[]>(3);
	private Thread thread;
	private long startTime;
	private int seq;

	protected Encoder(int width, int height, VideoCallFrameActivity activity) {
		this.width = width;
		this.height = height;
	}

	public void setStartTime(long micros) {
		startTime = micros;
	}

	public void start() {
		thread = new Thread(this, "VideoEncoder");
		thread.start();
	}

	public void stop() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	public void release() {
		frames.clear();
	}

	/** One NV21 preview frame from the camera; dropped while on hold or when the encoder lags. */
	public void onFrame(byte[] nv21) {
		if (!VideoCallFrameActivity.onHold) {
			frames.offer(nv21);
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				byte[] frame = ColorFormatAndRotationHandler.convert(frames.take());
				// Converts the microseconds since startTime to 90 kHz units: one second, 1,000,000
				// µs, gives 90,000. The int cast keeps the low 32 bits, which is all the 4
				// timestamp bytes of the header carry.
				long ts = (System.nanoTime() / 1000 - startTime) * 90 / 1000;
				packetize(encode(frame), (int) ts);
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	/** The codec: one I420 frame in, one coded frame out. */
	abstract byte[] encode(byte[] i420);

	/** Cuts one coded frame into payloads and sends them with send(). */
	abstract void packetize(byte[] coded, int timestamp);

	/** Sends one payload: the 5-byte header, then len bytes of codec header and data. */
	final void send(byte[] codecHeader, byte[] data, int off, int len, boolean last, int timestamp) {
		byte[] p = new byte[HEADER + codecHeader.length + len];
		// Bit 0x80 of the first byte marks the frame's last payload. VideoReceiver ends a frame
		// only on this bit.
		p[0] = (byte) (last ? 0x80 : 0);
		p[1] = (byte) (timestamp >> 24);
		p[2] = (byte) (timestamp >> 16);
		p[3] = (byte) (timestamp >> 8);
		p[4] = (byte) timestamp;
		System.arraycopy(codecHeader, 0, p, HEADER, codecHeader.length);
		System.arraycopy(data, off, p, HEADER + codecHeader.length, len);
		// seq counts across frames, so the receiver can detect a lost payload anywhere in the
		// call.
		SIPProvider.sendVideoPacket(seq++, p);
		// About one datagram a millisecond: a whole frame at once overflows the receiving socket.
		LockSupport.parkNanos(1000000);
	}
}
