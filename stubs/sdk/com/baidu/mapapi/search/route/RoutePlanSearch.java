// Stand-in for the Baidu Map SDK's RoutePlanSearch: builds transit plans from the two points it is given and answers on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sdkstub.Geo;
import sdkstub.Places;

/**
 * Plans run beside the straight line from start to end: walk to a stop, ride, walk to the end
 * (3 steps), or with a change half way (5 steps: walk, bus, walk, bus, walk). Two plans under
 * 1 km, three under 3 km, else five; the 3rd and 5th change buses. Walks are 1.2 times and rides
 * 1.3 times the straight distance, at 80 m a minute and 20 km/h plus 3 minutes' wait; a stop is
 * named after a place of the places file within 800 m. Line numbers come from the points. A
 * missing point or one start and end: RESULT_NOT_FOUND.
 */
public class RoutePlanSearch {
	private static final double[] SIDE_METRES = { 0, 250, -250, 450, -450 };
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = plan(option.from == null ? null : option.from.location,
				option.to == null ? null : option.to.location);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}

	/** Pending answers are dropped. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	private static TransitRouteResult plan(LatLng a, LatLng b) {
		TransitRouteResult result = new TransitRouteResult();
		double d = a == null || b == null ? 0 : Geo.distance(a.latitude, a.longitude, b.latitude, b.longitude);
		if (d < 1) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return result;
		}
		int count = d < 1000 ? 2 : d < 3000 ? 3 : 5;
		long seed = Math.round(a.latitude * 1e4) * 31 + Math.round(a.longitude * 1e4) * 17
				+ Math.round(b.latitude * 1e4) * 13 + Math.round(b.longitude * 1e4) * 7;
		for (int i = 0; i < count; i++) {
			result.lines.add(line(a, b, d, SIDE_METRES[i], i == 2 || i == 4, (int) ((seed + 37 * i) & 0x7fffffff)));
		}
		return result;
	}

	private static TransitRouteLine line(LatLng a, LatLng b, double d, double side, boolean change, int seed) {
		double walk = Math.min(400, d * 0.15);
		LatLng board = along(a, b, walk / d, side);
		LatLng alight = along(a, b, 1 - walk / d, side);
		String alightName = stopName(alight, "下车站");
		int[] total = new int[2];
		List<TransitStep> steps = new ArrayList<TransitStep>();
		steps.add(walk(a, board, stopName(board, "上车站"), total));
		if (change) {
			LatLng off = along(a, b, 0.5, side);
			LatLng on = along(a, b, 0.5 + Math.min(0.1, 150 / d), side);
			steps.add(bus(board, off, 1 + seed % 90, stopName(off, "换乘站"), total));
			steps.add(walk(off, on, stopName(on, "换乘站"), total));
			steps.add(bus(on, alight, 1 + (seed / 90) % 90, alightName, total));
		} else {
			steps.add(bus(board, alight, 1 + seed % 90, alightName, total));
		}
		steps.add(walk(alight, b, "终点", total));
		return new TransitRouteLine(RouteNode.location(a), RouteNode.location(b), steps, total[0], total[1]);
	}

	/** The point a fraction f of the way from a to b, moved the given metres to the left. */
	private static LatLng along(LatLng a, LatLng b, double f, double sideMetres) {
		double perLat = 111320, perLon = 111320 * Math.cos(Math.toRadians(a.latitude));
		double x = (b.longitude - a.longitude) * perLon, y = (b.latitude - a.latitude) * perLat;
		double len = Math.hypot(x, y);
		return new LatLng(a.latitude + (b.latitude - a.latitude) * f + x / len * sideMetres / perLat,
				a.longitude + (b.longitude - a.longitude) * f - y / len * sideMetres / perLon);
	}

	private static TransitStep walk(LatLng from, LatLng to, String toName, int[] total) {
		int metres = (int) Math.round(Geo.distance(from.latitude, from.longitude, to.latitude, to.longitude) * 1.2 / 10) * 10;
		int minutes = Math.max(1, (int) Math.ceil(metres / 80.0));
		total[0] += metres;
		total[1] += minutes * 60;
		return new TransitStep(RouteNode.location(from),
				String.format(Locale.ROOT, "步行约%d米(约%d分钟)，到达%s", metres, minutes, toName));
	}

	private static TransitStep bus(LatLng from, LatLng to, int line, String toName, int[] total) {
		int metres = (int) Math.round(Geo.distance(from.latitude, from.longitude, to.latitude, to.longitude) * 1.3 / 100) * 100;
		int stops = Math.max(1, (int) Math.round(metres / 700.0));
		int minutes = 3 + (int) Math.ceil(metres / 1000.0 / 20 * 60);
		total[0] += metres;
		total[1] += minutes * 60;
		return new TransitStep(RouteNode.location(from),
				String.format(Locale.ROOT, "乘坐%d路，经过%d站(约%d分钟)，到达%s", line, stops, minutes, toName));
	}

	private static String stopName(LatLng point, String otherwise) {
		try {
			List<Places.Place> near = Places.byDistance(point.latitude, point.longitude);
			if (!near.isEmpty() && near.get(0).distanceTo(point.latitude, point.longitude) <= 800) {
				String name = near.get(0).name;
				return name.endsWith("站") ? name : name + "站";
			}
		} catch (IOException e) {
			// no places file: the stop keeps its plain name
		}
		return otherwise;
	}
}
