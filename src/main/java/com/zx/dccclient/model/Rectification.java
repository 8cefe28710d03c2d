/*
 * Serializable pair of longitude and latitude strings, with a shared static map naming both
 * properties for getParserPropertyMap.
 */
package com.zx.dccclient.model;

import java.io.Serializable;
import java.util.HashMap;

public class Rectification implements Serializable {

	private static final long serialVersionUID = 1L;
	public String lon;// 经度
	public String lat;// 纬度
	/**
	 * Same instance for every caller.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("lon", "lon");
		propertyMap.put("lat", "lat");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}// getParserPropertyMap()

}
