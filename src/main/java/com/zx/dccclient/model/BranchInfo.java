/*
 * Mutable record of one branch whose public fields toString joins into one labelled line.
 */
package com.zx.dccclient.model;

public class BranchInfo {
	public String name;
	public String businesshours;
	public String address;
	public String telephone;
	/**
	 * toString labels x as longitude and y as latitude.
	 */
	public float x;
	public float y;
	@Override
	public String toString() {
		return "网点名："+name+" 工作时间："+businesshours+" 地址："+address+" 电话："+telephone+" 经度："+x+" 纬度："+y;
	}
	
}
