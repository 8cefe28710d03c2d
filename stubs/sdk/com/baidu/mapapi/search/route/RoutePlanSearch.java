// Stand-in for the Baidu Map SDK's RoutePlanSearch: plans transit trips over the bus lines of the replacement server's data file and answers on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import sdkstub.BusLines;
import sdkstub.BusLines.Course;
import sdkstub.Geo;

/**
 * A plan walks at most {@value #WALK_METRES} m (straight) to a stop, rides one line in its running
 * direction and walks to the end (3 steps: walk, bus, walk), or changes once to another line at a
 * stop within {@value #CHANGE_METRES} m (5 steps: walk, bus, walk, bus, walk). Walks are 1.2 times
 * the straight distance at 80 m a minute; rides follow the line at 20 km/h plus 3 minutes' wait.
 * Each line direction, or pair of them, gives its quickest plan; the five quickest are answered,
 * quickest first. Points are bd09ll; the data file's are GPS. A missing point, no data file or no
 * plan: RESULT_NOT_FOUND.
 */
public class RoutePlanSearch {
	private static final double WALK_METRES = 1500;
	private static final double CHANGE_METRES = 300;
	private static final int MAX_PLANS = 5;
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

	/** A ride on one course from stop i to stop j. */
	private static final class Leg {
		final Course c;
		final int i, j;

		Leg(Course c, int i, int j) {
			this.c = c;
			this.i = i;
			this.j = j;
		}
	}

	private static final class Plan {
		final Leg[] legs;
		final double minutes;

		Plan(double[] a, double[] b, Leg... legs) {
			this.legs = legs;
			double m = walkMinutes(a, legs[0].c.points.get(legs[0].i)) + walkMinutes(legs[legs.length - 1].c.points.get(legs[legs.length - 1].j), b);
			for (int n = 0; n < legs.length; n++) {
				m += rideMinutes(legs[n]);
				if (n > 0) {
					m += walkMinutes(legs[n - 1].c.points.get(legs[n - 1].j), legs[n].c.points.get(legs[n].i));
				}
			}
			minutes = m;
		}
	}

	private static TransitRouteResult plan(LatLng from, LatLng to) {
		TransitRouteResult result = new TransitRouteResult();
		List<Plan> plans = new ArrayList<Plan>();
		if (from != null && to != null) {
			double[] a = Geo.bdToWgs(from.latitude, from.longitude);
			double[] b = Geo.bdToWgs(to.latitude, to.longitude);
			try {
				List<Course> courses = BusLines.courses();
				for (Course c : courses) {
					best(plans, a, b, c, null);
				}
				for (Course c1 : courses) {
					for (Course c2 : courses) {
						if (!c1.lineId.equals(c2.lineId)) {
							best(plans, a, b, c1, c2);
						}
					}
				}
			} catch (IOException e) {
				// no data file: no plan
			}
		}
		Collections.sort(plans, new Comparator<Plan>() {
			@Override
			public int compare(Plan p, Plan q) {
				return Double.compare(p.minutes, q.minutes);
			}
		});
		for (int n = 0; n < plans.size() && n < MAX_PLANS; n++) {
			result.lines.add(line(from, to, plans.get(n)));
		}
		if (result.lines.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		return result;
	}

	/** Adds the quickest plan riding c1 (then c2, when given), if there is one. */
	private static void best(List<Plan> plans, double[] a, double[] b, Course c1, Course c2) {
		Plan best = null;
		int n1 = c1.points.size();
		for (int i = 0; i < n1; i++) {
			if (metres(a, c1.points.get(i)) > WALK_METRES) {
				continue;
			}
			for (int k = i + 1; k < n1; k++) {
				Leg first = new Leg(c1, i, k);
				if (c2 == null) {
					if (metres(c1.points.get(k), b) <= WALK_METRES) {
						best = quicker(best, new Plan(a, b, first));
					}
					continue;
				}
				for (int m = 0; m < c2.points.size(); m++) {
					if (metres(c1.points.get(k), c2.points.get(m)) > CHANGE_METRES) {
						continue;
					}
					for (int j = m + 1; j < c2.points.size(); j++) {
						if (metres(c2.points.get(j), b) <= WALK_METRES) {
							best = quicker(best, new Plan(a, b, first, new Leg(c2, m, j)));
						}
					}
				}
			}
		}
		if (best != null) {
			plans.add(best);
		}
	}

	private static Plan quicker(Plan p, Plan q) {
		return p == null || q.minutes < p.minutes ? q : p;
	}

	private static TransitRouteLine line(LatLng from, LatLng to, Plan plan) {
		List<TransitStep> steps = new ArrayList<TransitStep>();
		int[] total = new int[2];
		LatLng at = from;
		double[] atGps = Geo.bdToWgs(from.latitude, from.longitude);
		for (Leg leg : plan.legs) {
			double[] board = leg.c.points.get(leg.i);
			String boardName = stop(leg.c.names.get(leg.i));
			steps.add(walk(at, atGps, board, "到达" + boardName, boardName, total));
			int minutes = rideMinutes(leg);
			int metres = (int) Math.round(leg.c.metres(leg.i, leg.j) / 100) * 100;
			total[0] += metres;
			total[1] += minutes * 60;
			steps.add(new TransitStep(RouteNode.location(bd(board)), String.format(Locale.ROOT,
					"乘坐%s(开往%s方向)，经过%d站(约%d分钟)，到达%s", leg.c.label,
					leg.c.names.get(leg.c.names.size() - 1), leg.j - leg.i, minutes, stop(leg.c.names.get(leg.j)))));
			atGps = leg.c.points.get(leg.j);
			at = bd(atGps);
		}
		double[] end = Geo.bdToWgs(to.latitude, to.longitude);
		steps.add(walk(at, atGps, end, "到达终点", null, total));
		return new TransitRouteLine(RouteNode.location(from), RouteNode.location(to), steps, total[0], total[1]);
	}

	/** A walk from at (bd09; atGps the same point in GPS) to a point; a change at one stop is no walk. */
	private static TransitStep walk(LatLng at, double[] atGps, double[] to, String arrive, String stop, int[] total) {
		int metres = (int) Math.round(metres(atGps, to) * 1.2 / 10) * 10;
		int minutes = walkMinutes(atGps, to);
		total[0] += metres;
		total[1] += minutes * 60;
		if (metres == 0 && stop != null) {
			return new TransitStep(RouteNode.location(at), "在" + stop + "换乘");
		}
		return new TransitStep(RouteNode.location(at),
				String.format(Locale.ROOT, "步行约%d米(约%d分钟)，%s", metres, Math.max(1, minutes), arrive));
	}

	private static int walkMinutes(double[] p, double[] q) {
		return (int) Math.ceil(metres(p, q) * 1.2 / 80);
	}

	private static int rideMinutes(Leg leg) {
		return 3 + (int) Math.ceil(leg.c.metres(leg.i, leg.j) / 1000 / 20 * 60);
	}

	private static double metres(double[] p, double[] q) {
		return Geo.distance(p[0], p[1], q[0], q[1]);
	}

	private static LatLng bd(double[] gps) {
		double[] b = Geo.wgsToBd(gps[0], gps[1]);
		return new LatLng(b[0], b[1]);
	}

	private static String stop(String name) {
		return name.endsWith("站") ? name : name + "站";
	}
}
