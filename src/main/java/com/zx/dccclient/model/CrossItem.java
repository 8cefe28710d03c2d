/*
 * Serializable crossing record: id, name, coordinates, status and video address as strings, plus a
 * list of CrossTable entries.
 */
package com.zx.dccclient.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CrossItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String lon;
	public String lat;
	public static final String VIDEO = "1";
	public String status;
	public String videoUrl;

	public CrossItem() {
		super();// 默认构造函数
	}
	/**
	 * Starts as an empty list, so it is never null after construction, and it is not named in the
	 * property map.
	 */
	public ArrayList<CrossTable> tables = new ArrayList<CrossTable>();

	/**
	 * Maps each of the six string property names to the field of the same name.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("id", "id");
		propertyMap.put("name", "name");
		propertyMap.put("lon", "lon");
		propertyMap.put("lat", "lat");
		propertyMap.put("status", "status");
		propertyMap.put("videoUrl", "videoUrl");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}

}
