// Stand-in for the veltebex map API's PoiItem: a found place; toString is its name, the snippet its address.
package com.veltebex.mapapi;

public class PoiItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	PoiItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}

	@Override
	public String toString() {
		return title;
	}
}
