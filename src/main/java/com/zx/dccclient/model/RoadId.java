/*
 * Holds one road id string, with a static single-entry map naming that property, returned to every
 * caller of getParserPropertyMap.
 */
package com.zx.dccclient.model;

import java.util.HashMap;

public class RoadId {

	private static final long serialVersionUID = 1L;
	public String roadId;
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();
	static {
		propertyMap.put("roadId", "roadId");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return propertyMap;
	}

}
