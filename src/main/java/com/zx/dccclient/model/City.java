/*
 * Serializable city record of name, type and code, plus a static map from property names to
 * identically named fields, handed out by getParserPropertyMap.
 */
package com.zx.dccclient.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 地图城市代码数据类
 * 
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String type;
	public String code;
	/**
	 * One mutable map shared by every caller.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("code", "code");
		propertyMap.put("name", "name");
		propertyMap.put("type", "type");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}// getParserPropertyMap()

}// class end
