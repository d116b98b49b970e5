/*
 * Hashes the text's UTF-8 bytes with MD5 and writes the 16 digest bytes as two hex digits each.
 */
package com.ixdalio.android.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MdUtil {

	/**
	 * 32 lower-case hex digits; a null text is hashed as the empty string.
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Masking turns a negative byte into 0–255, so -1 prints as ff and 10 prints as
				// 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this wraps an unexpected failure in an
			// unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
