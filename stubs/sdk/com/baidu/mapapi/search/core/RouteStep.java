// Stand-in for the Baidu Map SDK's RouteStep: one step of a route, where it starts and what to do.
package com.baidu.mapapi.search.core;

public class RouteStep {
	private final RouteNode entrance;
	private final String instructions;

	protected RouteStep(RouteNode entrance, String instructions) {
		this.entrance = entrance;
		this.instructions = instructions;
	}

	/** (sic: the SDK's spelling) */
	public RouteNode getEntrace() {
		return entrance;
	}

	public String getInstructions() {
		return instructions;
	}
}
