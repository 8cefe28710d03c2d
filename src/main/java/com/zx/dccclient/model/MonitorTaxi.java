/*
 * Holder for one taxi's plate number, speed and coordinates, all kept as unparsed strings. Callers
 * must convert x and y to numbers themselves before they can use them as a position.
 */
package com.zx.dccclient.model;

/**
 * 出租车即时位置（x 经度、y 纬度，GPS）
 */
public class MonitorTaxi {
	/** 车牌号 */
	private String brandnumber;
	/** 速度 */
	private String speed;
	/** 经度 */
	private String x;
	/** 纬度 */
	private String y;

	public String getBrandnumber() {
		return brandnumber;
	}

	public void setBrandnumber(String brandnumber) {
		this.brandnumber = brandnumber;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}
}
