/*
 * Tracks taxis live on a map. The intent's "code" extra is sent with a polling request every 10
 * seconds, and each response redraws one marker per taxi plus a pin at the device position. A
 * Handler drives the loop: initData posts the first message, each handled message starts a request
 * and schedules the next one, and onDestroy removes pending messages and cancels the running task.
 * Taxi coordinates arrive as GPS values. They are converted before drawing, and again when a
 * tapped marker is matched back to its taxi for the info window.
 */
package com.zx.dccclient;

import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.baidu.mapapi.utils.CoordinateConverter;
import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.model.MonitorTaxi;

import java.util.List;

/**
 * 
 * 的士实时跟踪
 * 
 */
public class CarTracingActivity extends BaseMapActivity implements
		View.OnClickListener {
	
	/**
	 * Sent with every request. initData replaces it with the intent extra, so it becomes null if
	 * the extra is absent.
	 */
	private String code="";//系统编码

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private BitmapDescriptor taxi_icon;// 的士地图标志
	private BitmapDescriptor dot_icon;//扎针样式

	/**
	 * Centre used until the first response moves the map onto a taxi.
	 */
	private LatLng initLatlng = new LatLng(22.866318, 108.300002);

	private Button btn_checkticket_back;

	private ImageView curr_location;//当前位置
	
	private TaxiNowLocationAsyncTask mTaxiNowLocationAsyncTask=null;// AsyncTask轮询
	
	/**
	 * Only the message's what value; the 10 s interval comes from the delay in handleMessage.
	 */
	private final int TIMER_LOAD_TAXI_LOCATION = 100;// 每隔10s获取的士位置
	
	private InfoWindow mInfoWindow;// 地图弹出层

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartracing);
		initMap();
		initView();
		initData();
	}

	private void initView() {
		dot_icon=BitmapDescriptorFactory.fromResource(R.drawable.lt_search_balloon);//设置位置
		taxi_icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_kc);//的士图标
		//返回按钮
		btn_checkticket_back = (Button) this
				.findViewById(R.id.btn_checkticket_back);
		btn_checkticket_back.setOnClickListener(this);
		curr_location=(ImageView) this.findViewById(R.id.curr_location);
		curr_location.setOnClickListener(this);
	}

	private void initData() {
		code=getIntent().getStringExtra("code");
		// Sent without delay, so the first request runs as soon as the main looper handles it;
		// later requests follow every 10 s.
		handler.sendEmptyMessage(TIMER_LOAD_TAXI_LOCATION);
	}

	// 初始化百度地图
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.taxi_tracing_map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
		mBaiduMap.setMaxAndMinZoomLevel(10,19);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(initLatlng));
	}
	
	//定时轮询
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The next poll is scheduled even when the network check or a running task skipped
			// this one, so polling only stops when onDestroy removes the message.
			if(TIMER_LOAD_TAXI_LOCATION == msg.what ){
				GetTaxiNowLocation();
				handler.sendEmptyMessageDelayed(TIMER_LOAD_TAXI_LOCATION, 10*1000);
			}
		}
	};
	
	//轮询正在使用的车辆
	private void GetTaxiNowLocation(){
		if (!checkNetWork()) 
			return;
		// A poll arriving while the previous request still runs is skipped, so at most one request
		// is in flight.
		if (mTaxiNowLocationAsyncTask == null || mTaxiNowLocationAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mTaxiNowLocationAsyncTask = new TaxiNowLocationAsyncTask();
			mTaxiNowLocationAsyncTask.execute(new Void[] {});
		}
	}
	
	// 轮询实时的士位置
	private class TaxiNowLocationAsyncTask extends AsyncTask<Void, Void, List<MonitorTaxi>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<MonitorTaxi> doInBackground(Void... params) {
			return ApiManager.getInstance().TaxiNowLocation(code);
		}

		@Override
		protected void onPostExecute(final List<MonitorTaxi> result) {
			super.onPostExecute(result);
			if (result != null) {
				MonitorTaxi monitorTaxi;
				// Clearing removes every overlay, old taxi markers and the device pin included, so
				// each response fully replaces the drawing; a null result leaves the previous one
				// shown.
				mBaiduMap.clear();
				//坐标的转换
				for(int i=0;i<result.size();i++){
					monitorTaxi=result.get(i);
					// Y is read as latitude and X as longitude; a non-numeric value makes
					// parseDouble throw NumberFormatException.
					LatLng taxi = new LatLng(Double.parseDouble(monitorTaxi.getY()), Double.parseDouble(monitorTaxi.getX()));
					taxi=converter(taxi);
					// The map recentres on each taxi in turn, so it ends centred on the last one
					// in the list.
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(taxi));
					OverlayOptions taxioption = new MarkerOptions().position(taxi)
							.icon(taxi_icon);
					mBaiduMap.addOverlay(taxioption);
				}
				// The device position comes from static fields on Location.
				LatLng latLng = new LatLng(Location.latGeo, Location.lonGeo);
				OverlayOptions myOptions = new MarkerOptions().position(latLng)
						.icon(dot_icon);
				mBaiduMap.addOverlay(myOptions);
				
				// 点击标记时弹出车辆信息
				mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						TextView textView = new TextView(
								getApplicationContext());
						textView.setBackgroundResource(R.drawable.popup_bg_mylocal_down);
						final LatLng ll = marker.getPosition();
						String stationname=getStationName(ll, result);
						textView.setText(stationname);
						// An empty name means the tapped marker matched no taxi, such as the
						// device pin, so no window opens; the click is still consumed by returning
						// true.
						if(!"".equals(stationname)){
							textView.setTextColor(getResources().getColor(
									R.color.white));
							Point p = mBaiduMap.getProjection().toScreenLocation(
									ll);
							// Moves the anchor 230 screen pixels up, so the window opens above the
							// marker instead of covering it.
							p.y -= 230;
							LatLng llInfo = mBaiduMap.getProjection()
									.fromScreenLocation(p);
							mInfoWindow = new InfoWindow(textView, llInfo, null);
							mBaiduMap.showInfoWindow(mInfoWindow);
						}
						return true;
					}
				});
			}
		}
	}
	
	//获取点击位置对应的车辆信息
	private String getStationName(LatLng latLng,List<MonitorTaxi> monitorTaxis){
		String stationName="";
		MonitorTaxi monitorTaxi;
		// Each taxi is converted the same way it was drawn, so the positions line up. The match
		// allows ±0.000005 degrees on both axes: a tap at latitude 22.800000 matches a taxi at
		// 22.800004 but not one at 22.800006. The first match wins.
		for(int i=0;i<monitorTaxis.size();i++){
			monitorTaxi=monitorTaxis.get(i);
			LatLng taxilatlng = new LatLng(Double.parseDouble(monitorTaxi.getY()), Double.parseDouble(monitorTaxi.getX()));
			taxilatlng=converter(taxilatlng);
			if(latLng.latitude-0.000005<=taxilatlng.latitude&&taxilatlng.latitude<=latLng.latitude+0.000005
				&&latLng.longitude-0.000005<=taxilatlng.longitude&&taxilatlng.longitude<=latLng.longitude+0.000005){
				stationName="车牌号:"+monitorTaxi.getBrandnumber()+"\n"+" 车速:"+monitorTaxi.getSpeed()+" km/h";
				return stationName;
			}
		}
		return stationName;
	}

	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);	
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_checkticket_back://返回
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.curr_location://定位按钮
			// Recentres on the device's own position, not on a taxi.
			LatLng latLng = new LatLng(Location.latGeo, Location.lonGeo);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(latLng));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("的士实时跟踪");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("的士实时跟踪");
		MobclickAgent.onPause(this);
	}

	//防止内存泄漏
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTaxiNowLocationAsyncTask!=null){
			mTaxiNowLocationAsyncTask.cancel(true);
			mTaxiNowLocationAsyncTask = null;
		}
		// Removing the pending message ends the poll loop; without this the handler would keep
		// scheduling requests after the screen is gone.
		handler.removeMessages(TIMER_LOAD_TAXI_LOCATION);
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		System.gc();
	}
	
	/**
	 * Turns a raw GPS coordinate into the map's coordinate system, using a new converter on each
	 * call.
	 */
	protected LatLng converter(LatLng sourceLatLng) {  
		CoordinateConverter converter  = new CoordinateConverter();  
		converter.coord(sourceLatLng);  
		converter.from(CoordinateConverter.CoordType.GPS);  
		return converter.convert();  
	}
}
