// Stand-in for the Baidu Map SDK's DrivingRouteLine: named by the app's step browser only; no search makes one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
	private DrivingRouteLine() {
		super(null, null, null, 0, 0);
	}

	public static class DrivingStep extends RouteStep {
		private DrivingStep() {
			super(null, null);
		}
	}
}
