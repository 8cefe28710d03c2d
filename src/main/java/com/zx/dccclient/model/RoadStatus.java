/*
 * Holds one road status report as public string fields, plus a static map of the field names used
 * when parsing.
 */
package com.zx.dccclient.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * @Description 道路状态 
 */
public class RoadStatus  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	// 解析时使用的属性名映射
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("id", "id");
		propertyMap.put("title", "title");
		propertyMap.put("details", "details");
		propertyMap.put("lon", "lon");
		propertyMap.put("lat", "lat");
		propertyMap.put("time", "time");
	}
	
	/**
	 * Returns the shared static map itself, not a copy, so any change a caller makes affects every
	 * later parse.
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}
	
	public String id;
	public String title;
	/**
	 * Starts as an empty string, so it is not null when no value is assigned.
	 */
	public String details = "";
	public String lon;
	public String lat;
	public String time;
	
}
