/*
 * Static counters shared across threads, with every access synchronized on the class.
 * AudioReceiver feeds onFrame for each arriving frame and calls reset when a call starts. Readers
 * take the two counts and can zero either one separately, to measure per interval without
 * forgetting the last sequence number.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * Counts the audio frames received and the sequence numbers missed between them (the call screen
 * judges the link quality from both).
 */
public final class LinkStatistics {
	private static int received, missing, lastSeq = -1;

	private LinkStatistics() {
	}

	/** Called for each frame that arrives; a jump in seq counts the frames skipped. */
	public static synchronized void onFrame(int seq) {
		received++;
		// Example: lastSeq 5, then seq 9, adds 3 missing frames (6, 7, 8). A late or repeated seq
		// counts as received but changes neither lastSeq nor missing.
		if (lastSeq >= 0 && seq > lastSeq + 1) {
			missing += seq - lastSeq - 1;
		}
		if (seq > lastSeq) {
			lastSeq = seq;
		}
	}

	/** Forgets the last sequence number (a new call starts at 0). */
	public static synchronized void reset() {
		received = 0;
		missing = 0;
		lastSeq = -1;
	}

	public static synchronized int getReceivedCount() {
		return received;
	}

	public static synchronized int getMissingCount() {
		return missing;
	}

	/**
	 * Zeroes only the count, keeping lastSeq, so the next gap is still measured from the last
	 * frame seen.
	 */
	public static synchronized void resetMissingCount() {
		missing = 0;
	}

	public static synchronized void resetReceivedCount() {
		received = 0;
	}
}
