/*
 * Serializable reply with result, code and order id strings; a static map built once names those
 * three properties for getParserPropertyMap.
 */
package com.zx.dccclient.model;

import java.io.Serializable;
import java.util.HashMap;

public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 预约，是否当次生效， 0无当次生效，1当次生效 */
	public String result;
	public String code;
	/** 订单id */
	public String orderid;
	/**
	 * Shared by all callers and filled only in the static block.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("result", "result");
		propertyMap.put("code", "code");
		propertyMap.put("orderid", "orderid");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}// getParserPropertyMap()

}
