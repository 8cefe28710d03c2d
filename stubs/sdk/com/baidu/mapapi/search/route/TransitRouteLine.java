// Stand-in for the Baidu Map SDK's TransitRouteLine: one transit plan, its walk and bus steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
	TransitRouteLine(RouteNode starting, RouteNode terminal, List<TransitStep> steps, int distance, int duration) {
		super(starting, terminal, steps, distance, duration);
	}

	public static class TransitStep extends RouteStep {
		TransitStep(RouteNode entrance, String instructions) {
			super(entrance, instructions);
		}
	}
}
