/*
 * Pins two digests of StringUtils.getSign, so that any change in how the key and values are joined
 * or encoded shows up as a mismatch.
 */
package com.zx.dccclient.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 请求签名 sign = md5(key + v1 + … + vn)，UTF-8，小写十六进制 */
public class StringUtilsTest {

	@Test
	public void signWithoutValuesIsMd5OfKey() {
		// ApiManager.getCity 写死的签名
		assertEquals("f1f0e2c96ce4336840129f0f700f08f8", StringUtils.getSign("zx-key-010-"));
	}

	@Test
	public void signJoinsValuesInOrderAndCountsNullAsEmpty() {
		// The null is expected to add nothing to the key and values it sits between; the Chinese
		// value makes the UTF-8 encoding matter.
		assertEquals("1339de59ee584768f2fe769b75275d5f",
				StringUtils.getSign("zx-key-132-", "863", null, "7", "好评"));
	}
}
