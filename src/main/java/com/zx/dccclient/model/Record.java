/*
 * Holds code, record, state and sign as strings, and toString prints all four.
 */
package com.zx.dccclient.model;

public class Record {
	/**
	 * 抢单与否状态state	1 抢单了 ，0 没抢单<br>
	 * 抢单与否签名sign	1签名后的抢单与否
	 */
	public String code;
	public String record;

	public String state;
	public String sign;

	@Override
	public String toString() {
		return "Record [code=" + code + ", record=" + record + ", state="
				+ state + ", sign=" + sign + "]";
	}
}
