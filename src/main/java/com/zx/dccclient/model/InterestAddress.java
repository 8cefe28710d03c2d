/*
 * Serializable point of interest with longitude, latitude, name and address kept as strings;
 * getParserPropertyMap returns a shared map whose four keys match those field names.
 */
package com.zx.dccclient.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 兴趣点数据类
 */
public class InterestAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	public String lon;// 经度
	public String lat;// 纬度
	public String name;// 名称
	public String address;// 地址
	/**
	 * Filled once in the static block, not per instance.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("lon", "lon");
		propertyMap.put("lat", "lat");
		propertyMap.put("name", "name");
		propertyMap.put("address", "address");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}// getParserPropertyMap()

}
