/*
 * Produces lower-case hex MD5 digests of text.
 */
package com.galrovel.ann;

import java.security.MessageDigest;

public class Encrypter {

	/** The MD5 digest of the text's UTF-8 bytes as 32 lower-case hex digits. */
	public static String doMD5EncodeWithLowercase(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// & 0xff maps the byte into 0..255, so -1 prints as "ff" and every byte gives
				// exactly two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure yields "" instead of a digest.
			return "";
		}
	}
}
