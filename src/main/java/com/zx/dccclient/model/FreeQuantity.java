/*
 * Holds result, code and times as strings, as the notes below describe, plus a static map naming
 * the three properties for getParserPropertyMap.
 */
package com.zx.dccclient.model;

import java.util.HashMap;

/**
 * 免费次数实体类
 * 
 */
public class FreeQuantity {
	//result 0代表当次生效
	public String result;
	//code 1表示免费, 2表示非免费
	public String code;
	//times 免费剩余乘车次数。
	public String times;
	private static final long serialVersionUID = 1L;
	/**
	 * One shared instance, filled once in the static block.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("result", "result");
		propertyMap.put("code", "code");
		propertyMap.put("times", "times");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}

}
