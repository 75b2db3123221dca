/*
 * A plain holder for two byte arrays, sps and pps, both null until they are set.
 */
package com.elvalio.itelmobiledialer.video.encoding;

/** The H.264 sequence and picture parameter sets of a stream. */
public final class H264ParameterSets {
	public byte[] sps;
	public byte[] pps;
}
