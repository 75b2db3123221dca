/*
 * Parses and builds the signalling datagram format. parse splits at the first blank line and keeps
 * the first line, a header map and the raw body; build writes the same layout. Lines end with a
 * single '\n'. The getters never return null: a missing header reads as "", 0 or false.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One datagram: a first line, "Key: value" header lines, a blank line, then the body (text or media bytes).
 */
final class Packet {
	final String first;
	final Map<String, String> headers = new HashMap<String, String>();
	final byte[] body;

	private Packet(String first, byte[] body) {
		this.first = first;
		this.body = body;
	}

	static Packet parse(byte[] data, int len) {
		int end = 0;
		// Finds end, the index of the first of two newlines in a row. Example: "200 OK\nCall-ID:
		// 5\n\nhi" gives end 17, header text "200 OK\nCall-ID: 5", body start 19 and body "hi".
		while (end + 1 < len && !(data[end] == '\n' && data[end + 1] == '\n')) {
			end++;
		}
		String[] lines = new String(data, 0, Math.min(end, len), StandardCharsets.UTF_8).split("\n");
		// With no blank line, start becomes len and the body is empty.
		int start = Math.min(end + 2, len);
		byte[] body = new byte[len - start];
		System.arraycopy(data, start, body, 0, body.length);
		Packet p = new Packet(lines[0].trim(), body);
		for (int i = 1; i < lines.length; i++) {
			int c = lines[i].indexOf(':');
			// Lines with no colon, or starting with one, are skipped. A repeated key keeps its
			// last value, and keys are case-sensitive.
			if (c > 0) {
				p.headers.put(lines[i].substring(0, c).trim(), lines[i].substring(c + 1).trim());
			}
		}
		return p;
	}

	static byte[] build(String first, byte[] body, String... headers) {
		StringBuilder sb = new StringBuilder(first).append('\n');
		// headers are key-value pairs. An odd last key is dropped, and a null value is sent as an
		// empty string.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			sb.append(headers[i]).append(": ").append(headers[i + 1] == null ? "" : headers[i + 1]).append('\n');
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = sb.append('\n').toString().getBytes(StandardCharsets.UTF_8);
		out.write(head, 0, head.length);
		// body must not be null; callers pass an empty array when there is no body.
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	/** The first word: a verb, or the answer's code. */
	String verb() {
		// Example: "486 Busy" gives verb "486" and reason "Busy". A line with no space is all
		// verb.
		int s = first.indexOf(' ');
		return s < 0 ? first : first.substring(0, s);
	}

	/** The rest of the first line: an answer's reason. */
	String reason() {
		int s = first.indexOf(' ');
		return s < 0 ? "" : first.substring(s + 1);
	}

	String get(String key) {
		String v = headers.get(key);
		return v == null ? "" : v;
	}

	int num(String key) {
		try {
			// A missing or non-numeric header reads as 0.
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	boolean flag(String key) {
		// Only the exact value "1" counts as true.
		return "1".equals(get(key));
	}

	String text() {
		return new String(body, StandardCharsets.UTF_8);
	}
}
