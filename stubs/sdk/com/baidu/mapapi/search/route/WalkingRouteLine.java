// Stand-in for the Baidu Map SDK's WalkingRouteLine: named by the app's step browser only; no search makes one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
	private WalkingRouteLine() {
		super(null, null, null, 0, 0);
	}

	public static class WalkingStep extends RouteStep {
		private WalkingStep() {
			super(null, null);
		}
	}
}
