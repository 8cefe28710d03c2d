// Stand-in for the Baidu Map SDK's CoordinateConverter: converts GPS (WGS84) points to BD09 map coordinates.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import sdkstub.Geo;

public class CoordinateConverter {
	public enum CoordType {
		GPS
	}

	private LatLng source;
	private CoordType from;

	public CoordinateConverter coord(LatLng latLng) {
		source = latLng;
		return this;
	}

	public CoordinateConverter from(CoordType type) {
		from = type;
		return this;
	}

	/** A new point; null without a source point. Without a source type the point is copied. */
	public LatLng convert() {
		if (source == null) {
			return null;
		}
		if (from != CoordType.GPS) {
			return new LatLng(source.latitude, source.longitude);
		}
		double[] bd = Geo.wgsToBd(source.latitude, source.longitude);
		return new LatLng(bd[0], bd[1]);
	}
}
