// Stand-in for the Baidu Map SDK's PoiInfo: a place found by a search (name, address without province and city, location).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public LatLng location;
}
