// Stand-in for the Baidu Map SDK's PolylineOptions: a line's points, width and colour.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int width = 5;
	private int color = 0xFF000000;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points.clear();
		// A null list gives no points here, whereas the Baidu SDK throws IllegalArgumentException
		// for null or fewer than two points.
		if (points != null) {
			this.points.addAll(points);
		}
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline(points, width, color);
	}
}
