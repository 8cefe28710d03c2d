// Stand-in for the Baidu Map SDK demo's TransitRouteOverlay: draws a transit plan as a line through its steps with start and end markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteOverlay extends OverlayManager {
	private TransitRouteLine mRouteLine;

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(TransitRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public final List<OverlayOptions> getOverlayOptions() {
		if (mRouteLine == null) {
			return null;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		if (mRouteLine.getAllStep() != null) {
			for (TransitRouteLine.TransitStep step : mRouteLine.getAllStep()) {
				if (step.getEntrace() != null && step.getEntrace().getLocation() != null) {
					points.add(step.getEntrace().getLocation());
				}
			}
		}
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		LatLng end = mRouteLine.getTerminal() == null ? null : mRouteLine.getTerminal().getLocation();
		if (end != null) {
			points.add(end);
		}
		// One line runs through the step entrances and the end point, not through each step's own
		// way points as the SDK demo's overlay draws them, so the shape between stops is lost.
		options.add(new PolylineOptions().points(points).width(8).color(0xCC1E88E5));
		if (mRouteLine.getStarting() != null && mRouteLine.getStarting().getLocation() != null) {
			options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation()).icon(getStartMarker()));
		}
		if (end != null) {
			options.add(new MarkerOptions().position(end).icon(getTerminalMarker()));
		}
		return options;
	}

	/** The start marker's icon; null draws the map's plain dot. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The end marker's icon; null draws the map's plain dot. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/** Takes the clicks on its own markers. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return mOverlayList.contains(marker);
	}
}
