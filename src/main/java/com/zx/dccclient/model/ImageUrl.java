/*
 * Serializable holder for one url string, with a one-entry static map naming that property.
 */
package com.zx.dccclient.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * url实体类
 */
public class ImageUrl implements Serializable {
	private static final long serialVersionUID = 1L;
	public String url;// 地址
	/**
	 * Shared by all callers and filled once when the class loads.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("url", "url");
	}
	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}// getParserPropertyMap()

}
