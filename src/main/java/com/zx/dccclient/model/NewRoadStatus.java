/*
 * Serializable road notice with id, title, details and coordinates as strings;
 * getParserPropertyMap returns one shared static map whose five keys equal the field names.
 */
package com.zx.dccclient.model;

import java.io.Serializable;
import java.util.HashMap;

public class NewRoadStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;// id
	public String title;// 标题
	public String details;// 详情
	public String lon;// 经度
	public String lat;// 纬度
	/**
	 * Built once in the static block.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("id", "id");
		propertyMap.put("title", "title");
		propertyMap.put("details", "details");
		propertyMap.put("lon", "lon");
		propertyMap.put("lat", "lat");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}// getParserPropertyMap()

}
