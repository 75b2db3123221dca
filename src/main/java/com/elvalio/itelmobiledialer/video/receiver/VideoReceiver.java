/*
 * Receives video payloads on its own thread. start makes this receiver SIPProvider's video sink,
 * and onVideoPacket only queues each payload with its sequence number. run takes the payloads in
 * order, passes each through receive and the subclass's depacketize, and hands every finished
 * frame to the player. stopReceiving clears the sink only if it still points to this receiver, so
 * a newer receiver stays attached.
 */
package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Takes the call's video payloads (see Encoder for the 5-byte header), puts each frame back
 * together across datagrams and hands it to the player. A missing sequence number drops the frame
 * it falls in; the next frame starts clean.
 */
public abstract class VideoReceiver extends Thread implements SIPProvider.VideoSink {
	private final VideoPlayer player;
	/**
	 * Unbounded, so a slow player never causes the network callback to drop a payload.
	 */
	private final LinkedBlockingQueue<Object[]> packets = new LinkedBlockingQueue<Object[]>();
	protected final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private int expectedSeq = -1;
	private boolean broken;

	protected VideoReceiver(VideoPlayer player) {
		super("VideoReceiver");
		this.player = player;
	}

	@Override
	public void start() {
		SIPProvider.videoSink = this;
		super.start();
	}

	public void stopReceiving() {
		if (SIPProvider.videoSink == this) {
			SIPProvider.videoSink = null;
		}
		interrupt();
	}

	@Override
	public void onVideoPacket(int seq, byte[] payload) {
		packets.offer(new Object[] { seq, payload });
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				Object[] p = packets.take();
				byte[] frameDone = receive((Integer) p[0], (byte[]) p[1]);
				if (frameDone != null) {
					player.onFrame(frameDone);
				}
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	/** One payload in; the whole frame out when this payload ends it, else null. */
	final byte[] receive(int seq, byte[] payload) {
		// The first payload sets the baseline. After that, any gap marks the current frame broken:
		// after seq 7, a payload with seq 9 breaks the frame that 9 belongs to.
		if (expectedSeq != -1 && seq != expectedSeq) {
			broken = true;
		}
		expectedSeq = seq + 1;
		// A payload with only the header carries no data and cannot end a frame, even when its
		// marker bit is set.
		if (payload.length <= 5) {
			return null;
		}
		if (!depacketize(payload, 5, payload.length - 5)) {
			broken = true;
		}
		if ((payload[0] & 0x80) == 0) {
			return null;
		}
		// A broken frame is thrown away at its marker, and the flag is cleared so the next frame
		// is judged on its own.
		byte[] done = broken ? null : frame.toByteArray();
		frame.reset();
		broken = false;
		return done;
	}

	/** Appends this packet's part of the frame to frame; false if the packet does not fit. */
	abstract boolean depacketize(byte[] p, int off, int len);
}
