/*
 * Turns a stream into a String by copying it whole into memory.
 */
package com.ixdalio.android.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StringUtil {

	/**
	 * Reads the whole stream as UTF-8 and closes it; returns "" when reading fails.
	 */
	public static String getString(InputStream in) {
		// try-with-resources closes the stream on success and on failure alike.
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding happens once at the end, so a multi-byte character split across two reads
			// still decodes correctly.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e("IDMOBILE", "StringUtil.getString: IOException reading stream", e);
			// Bytes read before the failure are dropped.
			return "";
		}
	}
}
