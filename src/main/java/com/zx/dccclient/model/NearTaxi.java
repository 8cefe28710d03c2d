/*
 * Serializable record of one taxi's longitude, latitude and status as strings, plus a shared
 * static map of those three property names returned by getParserPropertyMap.
 */
package com.zx.dccclient.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 附近在服务的TAXI
 *
 */
public class NearTaxi implements Serializable {

	private static final long serialVersionUID = 1L;
	public String lon;// 经度
	public String lat;// 纬度
	public String status;// 类型
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("lon", "lon");
		propertyMap.put("lat", "lat");
		propertyMap.put("status", "status");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}// getParserPropertyMap()

}
