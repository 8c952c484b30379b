/*
 * Hashes the UTF-8 bytes of source with MD5 and prints each byte as two lowercase hex digits, e.g.
 * byte -1 as "ff" and 10 as "0a".
 */
package cn.com.zalmelia.android.browser.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 字符串的 MD5，32 位小写十六进制
	 */
	public static String digest2Str(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					source.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must support MD5 and UTF-8, so these checked exceptions are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
