/*
 * Shows one bus line on a Baidu map with live vehicle positions. On creation the map is zoomed and
 * centred, the marker icons are loaded, and the first BusLine from the application's list is
 * chosen. AllStationAsyn then fetches that line's stations, converts their coordinates into points
 * and starts the handler timer. Every ten seconds the handler runs BusOnlineAsyn, which clears the
 * map and redraws the user marker, the station polyline, the start and end markers and one marker
 * per bus. onDestroy cancels both tasks and removes pending timer messages, which ends the refresh
 * loop.
 */
package com.zx.dccclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.model.BusLine;
import com.zx.dccclient.model.BusOnline;
import com.zx.dccclient.model.BusStation;

import java.util.ArrayList;
import java.util.List;

public class BusShowMapActivity extends BaseMapActivity implements
		View.OnClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView btn_traffic;
	/**
	 * Stays null until AllStationAsyn succeeds; BusOnlineAsyn and getStationName read it, so they
	 * rely on the timer being started only after it is filled.
	 */
	private List<Station> points = null;
	private List<BusLine> list = null;
	private List<BusOnline> list_BusOnline = new ArrayList<BusOnline>();
	/**
	 * Holds the latest refresh task; getBusOnLine replaces it only once it has finished, so at
	 * most one refresh runs at a time.
	 */
	private BusOnlineAsyn mBusOnlineAsyn = null;
	/**
	 * The first entry of the application's line list; both tasks send its busline_id and diretion
	 * to the server.
	 */
	private BusLine line = null;
	private boolean trafficOff = true; // 交通图开关标示
	private BitmapDescriptor start;
	private BitmapDescriptor end;
	private BitmapDescriptor dot_icon;
	private BitmapDescriptor bus_icon;
	private BitmapDescriptor my_location;
	private List<BusStation> list_BusStation = null;
	private Button btn_checkticket_back;
	private ImageView curr_location; // 定位按钮
	private AllStationAsyn mAllStationAsyn;
	private InfoWindow mInfoWindow;

	/**
	 * Message code for the refresh timer, shared by the handler, AllStationAsyn and onDestroy.
	 */
	private final int TIMER_LOAD_BUSONLINE = 100;

	/**
	 * Each timer message triggers a refresh and posts the next message, so the loop keeps running
	 * until onDestroy removes pending messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (TIMER_LOAD_BUSONLINE == msg.what) {
				getBusOnLine();
				// The next tick is posted even when getBusOnLine skipped its work because there
				// was no network or a task was still running.
				handler.sendEmptyMessageDelayed(TIMER_LOAD_BUSONLINE, 10 * 1000);
			}
		};
	};

	/**
	 * 初始化经纬度
	 */
	private LatLng initLatlng = new LatLng(22.866318, 108.300002);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_show_map);
		// initView must run before initData, because the tasks started from initData draw with the
		// icons that initView creates.
		initMap();
		initView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		btn_traffic = (ImageView) findViewById(R.id.btn_traffic);
		btn_traffic.setOnClickListener(this);
		curr_location = (ImageView) findViewById(R.id.curr_location);
		curr_location.setOnClickListener(this);
		start = BitmapDescriptorFactory.fromResource(R.drawable.ta_tic_ico_start);
		end = BitmapDescriptorFactory.fromResource(R.drawable.ta_tic_ico_end);
		dot_icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_red);
		bus_icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_bus1);
		my_location = BitmapDescriptorFactory.fromResource(R.drawable.lt_search_balloon);
		btn_checkticket_back = (Button) findViewById(R.id.btn_checkticket_back);
		btn_checkticket_back.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Any exception here, such as an empty or missing line list, is swallowed, leaving line
		// null and no stations loaded, so the map only shows its starting position.
		try {
			list = ((Location) getApplication()).getList();
			line = list.get(0);
			getAllStation();
		} catch (Exception e) {

		}
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bus_show_map);
		mBaiduMap = mMapView.getMap();
		// The first zoom is 17, inside the 10 to 19 range set next.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
		mBaiduMap.setMaxAndMinZoomLevel(10, 19);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLng(initLatlng));
	}

	/**
	 * 获取线路所有站点
	 */
	private void getAllStation() {
		// The call does nothing when there is no network or a previous station task has not
		// finished.
		if (checkNetWork()
				&& (mAllStationAsyn == null
						|| mAllStationAsyn.getStatus().equals(AsyncTask.Status.FINISHED))) {
			mAllStationAsyn = new AllStationAsyn();
			mAllStationAsyn.execute();
		}
	}

	/**
	 * 获取公交实时信息
	 */
	private void getBusOnLine() {
		if (checkNetWork()
				&& (mBusOnlineAsyn == null || mBusOnlineAsyn.getStatus().equals(
						AsyncTask.Status.FINISHED))) {
			mBusOnlineAsyn = new BusOnlineAsyn();
			mBusOnlineAsyn.execute();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_checkticket_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.curr_location:
			// Centres on the static position held by Location, without running it through
			// converter.
			LatLng latLng = new LatLng(Location.latGeo, Location.lonGeo);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(latLng));
			break;
		case R.id.btn_traffic:
			// trafficOff true means the traffic layer is off; each click flips the flag, the layer
			// and the button background together.
			if (trafficOff) {
				trafficOff = false;
				mBaiduMap.setTrafficEnabled(true);
				btn_traffic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bus_btn_traffic_hl));
			} else {
				trafficOff = true;
				mBaiduMap.setTrafficEnabled( false);
				btn_traffic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bus_btn_traffic_n));
			}
			break;
		}
	}

	/**
	 * 转化坐标
	 */
	protected LatLng converter(LatLng latLng) {
		// Treats the input as a raw GPS coordinate and returns it in the map's coordinate system,
		// so markers line up with the Baidu base map.
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(latLng);
		converter.from(CoordinateConverter.CoordType.GPS);
		return converter.convert();
	}

	@Override
	protected void onResume() {
		// The MapView is sent the same lifecycle calls as the activity, and Umeng page tracking
		// uses the same page name in onResume and onPause.
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("公交实时地图");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("公交实时地图");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		if (mAllStationAsyn != null) {
			mAllStationAsyn.cancel(true);
			mAllStationAsyn = null;
		}
		if (mBusOnlineAsyn != null) {
			mBusOnlineAsyn.cancel(true);
			mBusOnlineAsyn = null;
		}
		// Without this, queued timer messages would keep starting refresh tasks after the activity
		// is destroyed.
		handler.removeMessages(TIMER_LOAD_BUSONLINE);
		System.gc();
	}

	/**
	 * 根据Latlng获取站点名称
	 */
	private String getStationName(LatLng latLng) {
		// Matches by reference with ==, so only LatLng objects taken from points themselves are
		// found; any other LatLng gives an empty string.
		for (int i = 0; i < points.size(); i++) {
			Station station = points.get(i);
			LatLng stationLatLng = station.latLng;
			if (stationLatLng == latLng) {
				return station.stationName;
			}
		}
		return "";
	}

	/**
	 * Pairs a converted station position with its name.
	 */
	public class Station {
		public LatLng latLng;
		public String stationName;

		public Station() {

		}

		public Station(LatLng latLng, String stationName) {
			this.latLng = latLng;
			this.stationName = stationName;
		}

	}

	/**
	 * 获取所有站点
	 */
	private class AllStationAsyn extends AsyncTask<Void, Void, Feed> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(BusShowMapActivity.this, "正在加载路线数据，请稍候...",
					"");
			super.onPreExecute();
		}

		@Override
		protected Feed doInBackground(Void... arg0) {
			return ApiManager.getInstance().getAllStation(line.busline_id,
					line.diretion + "");
		}

		@Override
		protected void onPostExecute(Feed result) {
			super.onPostExecute(result);
			dismissprogressdialog();
			// With a null feed or null list only a network error toast appears and the timer is
			// never started, so no live buses are drawn.
			if (result != null && result.getList() != null) {
				// The first tick is queued on the same thread and handled after this method
				// returns, so points is already filled when the first refresh runs.
				handler.sendEmptyMessage(TIMER_LOAD_BUSONLINE);
				list_BusStation = result.getList();
				points = new ArrayList<Station>();
				for (int i = 0; i < list_BusStation.size(); i++) {
					double x = Double.parseDouble(list_BusStation.get(i).x);
					double y = Double.parseDouble(list_BusStation.get(i).y);
					// LatLng takes latitude first, so y is used as latitude and x as longitude;
					// for example x "108.30" and y "22.86" become LatLng(22.86, 108.30).
					LatLng latLng = new LatLng(y, x);
					latLng = converter(latLng);
					Station station = new Station(latLng,
							list_BusStation.get(i).name);
					points.add(station);
				}
				// After loading, the map centres on the user's stored position, not on the route.
				LatLng latLng = new LatLng(Location.latGeo, Location.lonGeo);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(latLng));
			} else {
				showToast(getResources().getString(R.string.net_error));
			}
		}

	}

	/**
	 * 获取实时车辆运行信息
	 */
	private class BusOnlineAsyn extends AsyncTask<Void, Void, Feed> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Feed doInBackground(Void... arg0) {
			return ApiManager.getInstance().getBusOnline(line.busline_id,
					line.diretion + "");
		}

		@Override
		protected void onPostExecute(Feed result) {
			super.onPostExecute(result);
			if (result != null && result.getList() != null) {
				// Each refresh removes every overlay and redraws it, so bus markers from the last
				// tick do not pile up.
				mBaiduMap.clear();
				LatLng myLatLng = new LatLng(Location.latGeo, Location.lonGeo);
				OverlayOptions myOptions = new MarkerOptions().position(myLatLng).icon(my_location);
				mBaiduMap.addOverlay(myOptions);
				/**
				 * 添加站点overlay
				 */
				List<LatLng> latLngs = new ArrayList<LatLng>();
				for (int i = 0; i < points.size(); i++) {
					latLngs.add(points.get(i).latLng);
				}
				OverlayOptions ooPolyline = new PolylineOptions().width(7)
						.color(getResources().getColor(R.color.bus_line_color))
						.points(latLngs);
				mBaiduMap.addOverlay(ooPolyline);
				/**
				 * 添加起始、终点覆盖物
				 */
				if (points.size() > 1) {
					OverlayOptions startOptions = new MarkerOptions().position(
							points.get(0).latLng).icon(start);
					mBaiduMap.addOverlay(startOptions);
					OverlayOptions endOptions = new MarkerOptions().position(
							points.get(points.size() - 1).latLng).icon(end);
					mBaiduMap.addOverlay(endOptions);
				}
				list_BusOnline = result.getList();
				// Each bus position is parsed and converted the same way as the stations.
				for (int i = 0; i < list_BusOnline.size(); i++) {
					double x = Double.parseDouble(list_BusOnline.get(i).x);
					double y = Double.parseDouble(list_BusOnline.get(i).y);
					LatLng latLng = new LatLng(y, x);
					latLng = converter(latLng);
					OverlayOptions options = new MarkerOptions().position(latLng).icon(
							bus_icon);
					mBaiduMap.addOverlay(options);
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-out animation and still passes the key to the base class.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

}
