/*
 * Serializable record of a name, a speed and four point strings, with a static map pairing each
 * property name with its same-named field.
 */
package com.zx.dccclient.model;

import java.io.Serializable;
import java.util.HashMap;

public class CrossTable implements Serializable {
	private static final long serialVersionUID = 1L;
	public CrossTable() {
		super();// 默认构造函数
	}
	public String tname;
	public String speed;
	public String point1;
	public String point2;
	public String point3;
	public String point4;
	/**
	 * Filled once in the static block; every caller of getParserPropertyMap receives this same
	 * map.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	
	static {
		propertyMap.put("tname", "tname");
		propertyMap.put("speed", "speed");
		propertyMap.put("point1", "point1");
		propertyMap.put("point2", "point2");
		propertyMap.put("point3", "point3");
		propertyMap.put("point4", "point4");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}

}
