/*
 * Android Application subclass that starts the map SDK and a location client when the process
 * starts, and also holds shared values (bus lines, a car authentication record, transit routes,
 * branch info, a timer and a text view) behind plain getters and setters. In onCreate the location
 * client is created and MyLocationListenner is registered on it. Each fix that listener receives
 * overwrites the static lonGeo and latGeo, which other code can read without the Application
 * instance. The client is created and registered here, but start is never called on it in this
 * class.
 */
package com.baidu.locSDK.test;

import android.app.Application;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.zx.dccclient.model.BranchInfo;
import com.zx.dccclient.model.BusLine;
import com.zx.dccclient.model.CarAuthenticate;

import java.util.List;
import java.util.Timer;

public class Location extends Application {
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Stays 0.0 until the first non-null fix arrives, so callers cannot tell "no fix yet" apart
	 * from a real position at zero.
	 */
	public static double lonGeo = 0.0;
	public static double latGeo = 0.0;
	public NotifyLister mNotifyer = null;
	public Vibrator mVibrator01;
	/**
	 * Static, so every instance and every caller sees the same value; the instance setter below
	 * writes this shared field.
	 */
	public static String DeviceId;
	public List<BusLine> list=null;
	public CarAuthenticate ca;
	public List<TransitRouteLine> lines=null;
	public List<BranchInfo> branchInfos=null;
	public Timer timer=null;
	public TextView tv_timer=null;
	public String getDeviceId_2() {
		return DeviceId;
	}

	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}
	

	public TextView getTv_timer() {
		return tv_timer;
	}

	public void setTv_timer(TextView tv_timer) {
		this.tv_timer = tv_timer;
	}

	/**
	 * Set at field initialization from Object.toString, so log lines carry this instance's class
	 * name and identity hash.
	 */
	private String TAG = toString();

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first in onCreate so the map SDK is initialized before anything else in the process
		// uses it.
		SDKInitializer.initialize(this);

		// Uses the application context so the client is not tied to any Activity's lifetime.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);

	}

	public List<BusLine> getList() {
		return list;
	}

	public void setList(List<BusLine> list) {
		this.list = list;
	}

	public CarAuthenticate getCa() {
		return ca;
	}

	public void setCa(CarAuthenticate ca) {
		this.ca = ca;
	}

	public List<TransitRouteLine> getLines() {
		return lines;
	}

	public void setLines(List<TransitRouteLine> lines) {
		this.lines = lines;
	}

	public List<BranchInfo> getBranchInfos() {
		return branchInfos;
	}

	public void setBranchInfos(List<BranchInfo> branchInfos) {
		this.branchInfos = branchInfos;
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored, so the last stored coordinates remain in place.
			if (location != null) {
				lonGeo = location.getLongitude();
				latGeo = location.getLatitude();
				System.out.println("经度" + lonGeo+"纬度"+latGeo);
				Log.e(TAG,"30秒请求一次经纬度信息");
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			

		}
	}

	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {
			// mVibrator01 must already be assigned when a notification fires, because this class
			// never sets it.
			mVibrator01.vibrate(1000);// 振动提醒已到设定位置附近

		}
	}
}
