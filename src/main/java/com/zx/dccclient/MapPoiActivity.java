/*
 * Lets the user pick a point on a map and returns its coordinates to the caller. initMap centres
 * the map on Location.latGeo and Location.lonGeo at zoom 17, within limits 10 to 19, and registers
 * a marker click handler. Each touch that reaches onTouchEvent outside the info-window zone clears
 * all overlays and drops one marker at the touched point, saving it in clickLatLng. Tapping the
 * marker shows an info window; tapping that window returns clickLatLng as lat and lon with result
 * code 0 and finishes. MapView lifecycle calls are forwarded in onResume, onPause and onDestroy.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

public class MapPoiActivity extends BaseMapActivity {
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LatLng clickLatLng;
	private Point clickPoint;
	private InfoWindow mInfoWindow;
	private Button btn_checkticket_back = null;
	private ImageView curr_location;
	private BitmapDescriptor my_location;
	/**
	 * Screen position of the last marker; starting at 0,0 puts the skip zone at negative y, so an
	 * ordinary first touch drops a marker.
	 */
	private int x = 0,y = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mappoi);
		initMap();
		initView();
		initData();
	}
	
	private void initView() {
		curr_location = (ImageView) findViewById(R.id.curr_location);
		curr_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Recentres on the same coordinates used at start-up; the zoom level is left as it
				// is.
				LatLng latLng = new LatLng(Location.latGeo,Location.lonGeo);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
			}
		});
		my_location = BitmapDescriptorFactory.fromResource(R.drawable.lt_search_balloon);
		btn_checkticket_back = (Button) findViewById(R.id.btn_checkticket_back);
		btn_checkticket_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoiActivity.this.finish();
				MapPoiActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
	
	private void initData()
	{
	}
	
	private void initMap(){
		mMapView = (MapView)findViewById(R.id.address_map);
		mBaiduMap = mMapView.getMap();
		// 定义前缩放级别
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		// 设置最大和最小缩放级别
		mBaiduMap.setMaxAndMinZoomLevel(10, 19);	
		// 获取当前定位点实例对象的地图经纬度
		LatLng latLng = new LatLng(Location.latGeo,Location.lonGeo);
		// 设置搜索活动当前地图状态，将自动移动到当前地图中心点
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				TextView textView = new TextView(getApplicationContext());
				textView.setBackgroundResource(R.drawable.popup_bg_mylocal_down);
				textView.setText("点击设为选中地址");
				textView.setTextColor(getResources().getColor(R.color.white));
				LatLng showLatLng = marker.getPosition();
				Point p = mBaiduMap.getProjection().toScreenLocation(showLatLng);
		    	// The window is anchored 70 pixels above the marker on screen, then converted back
		    	// to map coordinates so it sits over the pin.
		    	p.y -= 70;
		        LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				mInfoWindow = new InfoWindow(textView,llInfo,new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// clickLatLng is the last touched point; since each touch clears old
						// overlays, it is the position of the only marker shown.
						bundle.putDouble("lat", clickLatLng.latitude);
						bundle.putDouble("lon", clickLatLng.longitude);
						intent.putExtras(bundle);
						setResult(0, intent);
						MapPoiActivity.this.finish();
						MapPoiActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
				});
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		try{
			// 点在上次标记上方的信息窗区域内时不重新打点
			if (x-200<event.getX()&&event.getX()<x+200&&y-120<event.getY()&&event.getY()<y-50) {
				return true;
			}
			else{
				// Removes the previous marker and any open info window, so only one pick is on the
				// map.
				mBaiduMap.clear();
				x = (int)event.getX();
				y = (int)event.getY();
				clickPoint = new Point(x, y);
				clickLatLng = mBaiduMap.getProjection().fromScreenLocation(clickPoint);
				OverlayOptions myOptions = new MarkerOptions()
											.position(clickLatLng)
											.icon(my_location);
				mBaiduMap.addOverlay(myOptions);
			}
		}catch(Exception e){}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		System.gc();
	}
	
	@Override
	protected void onResume() {
		// The MapView is resumed before the superclass call, and in onPause it is paused before
		// the superclass call.
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("常用地址地图选点"); //统计页面
	    MobclickAgent.onResume(this);		         //统计时长
	}
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("常用地址地图选点"); //保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);     
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			MapPoiActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
