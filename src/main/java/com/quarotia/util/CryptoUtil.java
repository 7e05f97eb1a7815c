/*
 * Converts bytes to lowercase two-digit hex text and back.
 */
package com.quarotia.util;

/**
 * Hex text to bytes and back, for the ciphers.
 */
public class CryptoUtil {

	public static String bytes2Hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte such as -1 into 255, which prints as "ff"
			// with no sign.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static byte[] hex2Bytes(String hex) {
		// Reads two characters per byte, so an odd last character is dropped: "abc" gives the
		// single byte 0xab.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
