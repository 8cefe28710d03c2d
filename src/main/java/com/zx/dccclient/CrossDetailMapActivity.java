/*
 * Shows a map at zoom 16, centred on the coordinates of a RoadStatus passed in the launching
 * intent under EXTRA_ROAD_STATUS. When an NFC tag is read, it starts a BaseRFIDAsyncTask with the
 * tag data, the application object and the device IMEI.
 */
package com.zx.dccclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapController;
import com.veltebex.mapapi.MapView;
import com.zx.clcwclient.asynctask.BaseRFIDAsyncTask;
import com.zx.dccclient.model.RoadStatus;

public class CrossDetailMapActivity extends BaseMapActivity {
	/**
	 * Intent key under which callers pass the serializable RoadStatus whose position is shown.
	 */
	public static final String EXTRA_ROAD_STATUS = "extra_road_status";
	
	/**
	 * Kept so a new NFC read does not start a second task while one is still running.
	 */
	private BaseRFIDAsyncTask mBaseRFIDAsync = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cross_detail_map);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(R.string.title_status_text);
		View v = findViewById(R.id.btn_title_left);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right title button is given an icon but then hidden.
		v = findViewById(R.id.btn_title_right);
		v.setBackgroundResource(R.drawable.btn_list);
		v.setVisibility(View.GONE);
		MapView mapView = (MapView) findViewById(R.id.mv_cross_detail_info);
		MapController mapController = mapView.getController();
		mapView.setBuiltInZoomControls(false);
		mapController.setZoom(16);
		mapView.setSatellite(false);
		// Clears existing overlays; this page adds none of its own.
		mapView.getOverlays().clear();
		RoadStatus roadStatus = (RoadStatus) getIntent().getSerializableExtra(EXTRA_ROAD_STATUS);
		canvasOveylayItem(roadStatus);
	}

	/**
	 * lat and lon are decimal strings scaled by 100000 and truncated to int, so 31.23456 becomes
	 * 3123456. A missing status draws nothing, and a null or non-numeric value is caught, leaving
	 * the map at its default centre.
	 */
	private void canvasOveylayItem(RoadStatus roadStatus) {
		MapView mapView = (MapView) findViewById(R.id.mv_cross_detail_info);
		if(roadStatus != null) {
			try {
				double lat = Double.parseDouble(roadStatus.lat);
				double lon = Double.parseDouble(roadStatus.lon);
				
				MapController mapController = mapView.getController();
				mapController.setCenter(new GeoPoint((int)(lat * 100000), (int)(lon * 100000)));
				mapController.animateTo(new GeoPoint((int)(lat * 100000), (int)(lon * 100000)));
				
			}catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onNFCMonitor(String result, String tagId) {
		// Starts a task only when the network is available and no earlier task is still running.
		if(checkNetWork() && (mBaseRFIDAsync==null || mBaseRFIDAsync.getStatus().equals(AsyncTask.Status.FINISHED))) {
			// The application object is cast to Location, so the app must be started with that
			// application class.
			Location mLocation = (Location) getApplication();
			mBaseRFIDAsync = new BaseRFIDAsyncTask(CrossDetailMapActivity.this, mLocation, result, tagId,getSystemIMEI());
			mBaseRFIDAsync.execute();
		}
	}
}
