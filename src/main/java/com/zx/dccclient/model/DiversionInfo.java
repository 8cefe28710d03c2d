/*
 * Mutable record of one line change, which toString prints as a single labelled line.
 */
package com.zx.dccclient.model;

public class DiversionInfo {
	public String line;//线路名
	public String detail;//变更详情
	public String deadline;//截止时间
	@Override
	public String toString() {
		return "线路名："+line+" 变更信息："+detail+" 持续时间："+deadline;
	}
}
