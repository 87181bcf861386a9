/*
 * Turns server byte arrays into numbers by shifting in one byte at a time.
 */
package com.ixveza.freeringtones.util;

/**
 * Big-endian numbers as the server writes them.
 */
public class ByteUtils {

	// Signed, so 0x8000 and above read as negative.
	public static short bytesToShort(byte[] b) {
		return (short) ((b[0] << 8) | (b[1] & 0xff));
	}

	public static int bytesToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xff stops sign extension; {1, 0} gives 256, and with more than four
			// bytes the first ones shift out.
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}
}
