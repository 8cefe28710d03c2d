/*
 * Bus line record whose natural ordering compares the numbers at the start of the line names, so
 * sorting puts lines in numeric order.
 */
package com.zx.dccclient.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusLine implements Comparable<BusLine> {
	public int _id;
	public String busline_id;// 公交线路id
	public int diretion;// 公交站点 上下行
	public String beginstation;// 公交起始站
	public String endstation;// 公交末尾站
	public String name;// 公交线路名

	public BusLine() {

	}

	public BusLine(int _id, String busline_id, int diretion, String beginstation, String endstation, String name) {
		this._id = _id;
		this.busline_id = busline_id;
		this.diretion = diretion;
		this.beginstation = beginstation;
		this.endstation = endstation;
		this.name = name;
	}

	@Override
	public String toString() {
		return "Line [_id=" + _id + ", busline_id=" + busline_id + ", diretion=" + diretion + ", beginstation=" + beginstation
				+ ", endstation=" + endstation + ", name=" + name + "]";
	}

	/***
	 * 获取名称开头的数字，没有则返回-1
	 */
	private int getNumber(String stationName) {
		// The anchored pattern can match zero digits, so find succeeds for every name; an empty
		// match means no leading digits and keeps -1. A name starting with 12 gives 12, and one
		// starting with a letter gives -1.
		int number = -1;
		String regEx = "^[0-9]*";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(stationName);

		if (m.find()) {
			if (!"".equals(m.group(0))) {
				number = Integer.parseInt(m.group(0));
			}
		}
		return number;
	}

	@Override
	public int compareTo(BusLine another) {
		// The comparison is numeric, not textual: names starting with 9 and 10 compare as 9 - 10 =
		// -1, so 9 comes first. Names without leading digits count as -1 and sort ahead of all
		// numbered ones.
		return getNumber(name) - getNumber(another.name);
	}
}
