/*
 * Holds a stop's id, name, sequence and x/y coordinates, all as strings, and toString prints all
 * five together.
 */
package com.zx.dccclient.model;

public class BusStation {
	public String id;// 站点id
	public String name;// 站点名称
	public String seq;// 站点顺序
	public String x;// x坐标
	public String y;// y坐标

	@Override
	public String toString() {
		return "BusStation [id=" + id + ", name=" + name + ", seq=" + seq + ", x=" + x + ", y=" + y + "]";
	}

}
