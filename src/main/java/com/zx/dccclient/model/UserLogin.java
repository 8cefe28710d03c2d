/*
 * Holds a login reply's result and code, with the static field-name map used when parsing it.
 */
package com.zx.dccclient.model;

import java.util.HashMap;

public class UserLogin {
	
	private static final long serialVersionUID = 1L;
	
	public String result;
	public String code ;
	
	// 解析时使用的属性名映射
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("result", "result");
		propertyMap.put("code", "code");
	}
	
	/**
	 * Returns the shared map itself, so caller changes persist.
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}
}
