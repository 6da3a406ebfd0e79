/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as lowercase hex.
 */
package com.garretix.sdk.utils;

import java.security.MessageDigest;

/**
 * SHA-1签名
 */
public class Sha1 {

	/**
	 * UTF-8字节的SHA-1，小写十六进制
	 */
	public static String SHA1(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each of the 20 digest bytes becomes two hex digits, giving 40 characters; %02x
				// keeps the leading zero, so byte 0x05 gives "05".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null input or a missing algorithm returns null rather than throwing.
			return null;
		}
	}
}
