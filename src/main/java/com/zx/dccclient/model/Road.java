/*
 * Serializable road entry with id and name strings, plus a shared static map naming both for
 * getParserPropertyMap.
 */
package com.zx.dccclient.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 路线名称实体类
 * 
 */
public class Road implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;// 路线id
	public String name;// 路线名
	/**
	 * Built once when the class loads.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("id", "id");
		propertyMap.put("name", "name");
	}
	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}// getParserPropertyMap()

}
