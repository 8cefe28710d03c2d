// Stand-in for the Baidu Map SDK's Projection: converts between map points and screen (window) pixels at the map's centre and zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Screen pixels are window coordinates, the ones an Activity's onTouchEvent sees; the view's
 * centre shows the map's centre. Before layout the display size stands for the view's.
 */
public final class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	static double degreesPerPixel(float zoom) {
		// A flat linear scale, not the Mercator projection the Baidu SDK uses, so distances drawn
		// far from the centre or at high latitudes differ from the real map.
		return 360.0 / (256 * Math.pow(2, zoom));
	}

	public LatLng fromScreenLocation(Point p) {
		double s = degreesPerPixel(map.zoom);
		double[] c = map.view.centreOnScreen();
		LatLng t = map.target;
		return new LatLng(t.latitude - (p.y - c[1]) * s * Math.cos(Math.toRadians(t.latitude)),
				t.longitude + (p.x - c[0]) * s);
	}

	/** A new Point each call. */
	public Point toScreenLocation(LatLng latLng) {
		double s = degreesPerPixel(map.zoom);
		double[] c = map.view.centreOnScreen();
		LatLng t = map.target;
		return new Point((int) Math.round(c[0] + (latLng.longitude - t.longitude) / s),
				(int) Math.round(c[1] - (latLng.latitude - t.latitude) / (s * Math.cos(Math.toRadians(t.latitude)))));
	}
}
