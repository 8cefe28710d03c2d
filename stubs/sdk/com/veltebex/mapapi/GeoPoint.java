// Stand-in for the veltebex map API's GeoPoint: a point in units of 1e-5 degree.
package com.veltebex.mapapi;

public class GeoPoint {
	private final int latitudeE5;
	private final int longitudeE5;

	public GeoPoint(int latitudeE5, int longitudeE5) {
		this.latitudeE5 = latitudeE5;
		this.longitudeE5 = longitudeE5;
	}

	public int getLatitudeE5() {
		return latitudeE5;
	}

	public int getLongitudeE5() {
		return longitudeE5;
	}

	@Override
	public String toString() {
		return latitudeE5 + "," + longitudeE5;
	}
}
