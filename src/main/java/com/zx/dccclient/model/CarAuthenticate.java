/*
 * Holds one taxi's identity, position and registration details as public fields, with getCode the
 * only accessor.
 */
package com.zx.dccclient.model;

import com.baidu.mapapi.model.LatLng;

public class CarAuthenticate {
	/** 出租车内部标识ID */
	public String id;
	/** 车牌号 */
	public String brandnumber;
	/** 所属公司 */
	public String company;
	/** 经与纬的整数表示 */
	public int x;
	/**
	 * Filled only by direct assignment; no constructor sets x or y.
	 */
	public int y;
	/** 车辆经纬度 */
	public LatLng latLng;
	/** 车辆上次定位时间戳 */
	public String gpstime;
	/** 当次速度 */
	public String speed;
	/** 方向 */
	public String direct;
	/** 注册时主营的业务 */
	public String main;
	/** 注册时主营的业务的资质 */
	public String mainqualification;
	/** 注册时次营的业务 */
	public String second;
	/** 注册时次营的业务的资质 */
	public String secondqualification;
	/** 应答码 */
	public String code;
	/** 提示信息 */
	public String trade;

	/**
	 * Takes latLng second, unlike the field order; x, y, gpstime, speed and direct are not set
	 * here and stay 0 or null until assigned directly.
	 */
	public CarAuthenticate(String id, LatLng latLng, String brandnumber, String company, String main, String mainqualification, String second, String secondqualification, String code, String trade) {
		this.id = id;
		this.latLng = latLng;
		this.brandnumber = brandnumber;
		this.company = company;
		this.main = main;
		this.mainqualification = mainqualification;
		this.second = second;
		this.secondqualification = secondqualification;
		this.code = code;
		this.trade = trade;
	}

	@Override
	public String toString() {
		// Prints latLng under the label geoPoint, and includes the fields the constructor leaves
		// unset.
		return "CarAuthenticate [id=" + id + ", brandnumber=" + brandnumber + ", company=" + company + ", x=" + x + ", y=" + y + ", geoPoint=" + latLng + ", gpstime=" + gpstime + ", speed=" + speed + ", direct="
				+ direct + ", main=" + main + ", mainqualification=" + mainqualification + ", second=" + second + ", secondqualification=" + secondqualification + ", code=" + code + ", trade=" + trade + "]";
	}

	public String getCode() {
		return code;
	}

}
