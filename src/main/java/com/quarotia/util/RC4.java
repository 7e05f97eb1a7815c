/*
 * Implements the RC4 stream cipher; every call rebuilds the state from the key, so calls never
 * share a keystream position.
 */
package com.quarotia.util;

/**
 * The RC4 stream cipher over the key's bytes; the same call encrypts and decrypts.
 */
public class RC4 {
	private final byte[] key;

	public RC4(String key) throws Exception {
		if (key == null || key.isEmpty() || key.length() > 256) {
			throw new Exception("RC4 key must be 1 to 256 bytes");
		}
		// The key's bytes come from the platform default charset.
		this.key = key.getBytes();
	}

	public byte[] rc4(byte[] data) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// Key scheduling permutes the 256-entry table, repeating the key bytes when there are
		// fewer than 256.
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		// Each data byte is XORed with the next keystream byte, so a second call with the same key
		// gives back the input.
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
