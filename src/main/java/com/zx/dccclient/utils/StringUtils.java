/*
 * Static helpers that build request signatures as the MD5 hex of joined strings, test text for
 * blankness, check the shape of a mobile number and trim whitespace or chosen trailing characters;
 * getSign feeds md5, and the others stand alone.
 */
package com.zx.dccclient.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具类：请求签名、判空、手机号校验、去空白
 */
public class StringUtils {

	/**
	 * 请求签名：md5(key + v1 + ... + vn)，null 值按 "" 计
	 */
	public static String getSign(String key, String... values) {
		// A null key or a null value adds nothing, so getSign("k", "a", null, "b") hashes "kab";
		// values are joined in argument order with no separator.
		StringBuilder sb = new StringBuilder(key == null ? "" : key);
		if (values != null) {
			for (String v : values) {
				if (v != null) {
					sb.append(v);
				}
			}
		}
		return md5(sb.toString());
	}

	/**
	 * UTF-8 字节的 md5，32 位小写十六进制
	 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first; the mask after the shift
				// drops the sign bits of negative bytes, and forDigit gives lowercase letters, so
				// the result is always 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 手机号：去掉首尾空白后为 1 开头的 11 位数字
	 */
	public static boolean checkMobile(String mobile) {
		// The pattern must match the whole trimmed text: a 1 and ten more digits, eleven in all,
		// so ten digits or a leading + fail.
		return mobile != null && mobile.trim().matches("1\\d{10}");
	}

	/**
	 * 去掉末尾属于 stripChars 的字符；stripChars 为 null 时去掉末尾空白
	 */
	public static String stripEnd(String str, String stripChars) {
		if (str == null) {
			return null;
		}
		int end = str.length();
		while (end > 0 && (stripChars == null ? Character.isWhitespace(str.charAt(end - 1))
				: stripChars.indexOf(str.charAt(end - 1)) >= 0)) {
			end--;
		}
		return str.substring(0, end);
	}

	/**
	 * 去掉字符串中所有空白字符
	 */
	public static String trimAllWhitespace(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Unlike trim, this also drops whitespace inside the text, so "a b\tc" becomes "abc".
			if (!Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
