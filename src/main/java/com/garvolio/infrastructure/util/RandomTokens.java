package com.garvolio.infrastructure.util;

import java.security.SecureRandom;

/**
 * Random strings for request nonces (sign_random). Letters and digits only, so they go into a
 * URL unencoded.
 */
public final class RandomTokens {
	private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static final SecureRandom random = new SecureRandom();

	private RandomTokens() {
	}

	public static String randomString() {
		int length = 16;
		char[] out = new char[length];
		for (int i = 0; i < length; i++) {
			out[i] = CHARS[random.nextInt(CHARS.length)];
		}
		return new String(out);
	}
}
