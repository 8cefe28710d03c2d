// Stand-in for the Baidu Map SDK's MapPoi: a point of interest printed on the base map (the placeholder map has none).
package com.baidu.mapapi.map;

public final class MapPoi {
	private MapPoi() {
	}
}
