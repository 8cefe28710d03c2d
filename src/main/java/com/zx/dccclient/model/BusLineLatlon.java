/*
 * Holds an id with x and y kept as strings, unlike BranchInfo's float coordinates.
 */
package com.zx.dccclient.model;

public class BusLineLatlon {
	public String id;
	public String x;
	public String y;
}
