/*
 * Shows one recognised vehicle on a map, with an information panel. initData reads the
 * CarAuthenticate held by the Application object, fills either the taxi panel or the bus panel
 * from its trade code, and takes its position. initMap then centres the map on that position and
 * adds a marker that matches the trade. A handle slides the panel in and out, the locate button
 * recentres on the car, and the evaluation button opens EvaluateActivity. The map view's lifecycle
 * calls are forwarded from the activity's own.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.zx.dccclient.model.CarAuthenticate;

public class CarMapActivity extends BaseMapActivity implements View.OnClickListener {
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private BitmapDescriptor bus_icon;// 公交地图图标
	private BitmapDescriptor taxi_icon;// 的士地图标志

	/**
	 * Fallback map centre. initData replaces it with the car's position, so only the missing-data
	 * case stays centred here.
	 */
	private LatLng  latLng = new LatLng(22.77777, 108.33333);// 默认坐标

	private Button btn_checkticket_back;

	private RelativeLayout.LayoutParams params;

	/**
	 * The panel that the handle slides; its layout params are read once and set again after each
	 * toggle.
	 */
	private LinearLayout view1;

	private Animation showAction;
	private Animation hideAction;

	private ImageView iv;

	private TextView brandnumber_tv,company_tv,main_tv,mainqualification_tv,second_tv,secondqualification_tv;// 车辆基本信
	
	private TextView bus_line,bus_brandnumber,bus_company;// 公交车辆基本信
	
	private LinearLayout bus_ll,taxi_ll;//基本布局
	
	private Button evaluation_btn;//评价按钮
	
	private ImageView curr_location;

	private CarAuthenticate carAuthenticate = null;//车辆认证信息

	/**
	 * "1" means taxi and "2" means bus. It stays null when no vehicle is stored, and initMap then
	 * treats it like a bus.
	 */
	private String trade;// 车辆信息有不同的行业字段

	/**
	 * True while the panel is shown; each tap on the handle flips it.
	 */
	private boolean SIGN_HOLDER = true;//是否收起导航

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		initView();
		// initData must run before initMap, because initMap reads the latLng and trade that
		// initData sets.
		initData();
		initMap();
	}

	private void initView() {
		// 关闭页面
		btn_checkticket_back = (Button) this.findViewById(R.id.btn_checkticket_back);
		btn_checkticket_back.setOnClickListener(this);
		
		// 车辆信息(两种类型)
		brandnumber_tv = (TextView) this.findViewById(R.id.brandnumber_tv);
		company_tv = (TextView) this.findViewById(R.id.company_tv);
		main_tv = (TextView) this.findViewById(R.id.main_tv);
		second_tv= (TextView) this.findViewById(R.id.second_tv);
		mainqualification_tv = (TextView) this.findViewById(R.id.mainqualification_tv);
		secondqualification_tv = (TextView) this.findViewById(R.id.secondqualification_tv);
		bus_ll=(LinearLayout) this.findViewById(R.id.bus_ll);
		taxi_ll=(LinearLayout) this.findViewById(R.id.taxi_ll);
		
		//公交车
		bus_line=(TextView) this.findViewById(R.id.bus_line);
		bus_brandnumber=(TextView) this.findViewById(R.id.bus_brandnumber);
		bus_company=(TextView) this.findViewById(R.id.bus_company);
		
		//评价
		evaluation_btn=(Button) this.findViewById(R.id.evaluation_btn);
		evaluation_btn.setOnClickListener(this);
		
		//定位
		curr_location=(ImageView) this.findViewById(R.id.curr_location);
		curr_location.setOnClickListener(this);
	}

	private void initData() {
		// This container is hidden when the hide animation ends, and made visible again before the
		// show animation starts.
		final View includeLayout = findViewById(R.id.inc);// 车辆信息
		// 执行动画效果  
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,  
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,  
		-0.9375f, Animation.RELATIVE_TO_SELF, 0.0f);
		showAction.setDuration(500); 
		
		hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,  
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,  
        Animation.RELATIVE_TO_SELF, -0.9375f);
		
		hideAction.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Setting GONE only when the animation ends lets the slide be seen; hiding it at
				// the start would make the panel vanish at once.
				includeLayout.setVisibility(View.GONE);
			}
		});
		
		hideAction.setDuration(500);

		view1 = (LinearLayout) findViewById(R.id.include);
		params = (RelativeLayout.LayoutParams) view1.getLayoutParams();
		iv = (ImageView) findViewById(R.id.handler);
		iv.setImageResource(R.drawable.dcc_clsb_bg_open);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Worked case: the first tap finds true, starts the hide and swaps in the hold
				// image. The second tap makes the container visible before the show animation, so
				// the sliding panel is drawn.
				if (SIGN_HOLDER ) {
					SIGN_HOLDER = false;
					view1.startAnimation(hideAction);
					iv.setImageResource(R.drawable.dcc_clsb_bg_hold);
				} else {
					view1.startAnimation(showAction);
					includeLayout.setVisibility(View.VISIBLE);
					SIGN_HOLDER = true;
					iv.setImageResource(R.drawable.dcc_clsb_bg_open);
				}
				view1.setLayoutParams(params);
			}
		});
		taxi_icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_kc);
		bus_icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_bus1);
		
		// The cast requires the application object to be a Location; a null from getCa means no
		// vehicle was stored.
		Location location=(Location) getApplication();
		carAuthenticate=location.getCa();
		if(carAuthenticate==null){
			showToast("车辆信息不存在");
			taxi_ll.setVisibility(View.GONE);
			bus_ll.setVisibility(View.GONE);
		}else{
			trade=carAuthenticate.trade;
			// For a trade other than "1" or "2", neither panel's visibility is set and latLng
			// stays at the fallback.
			if("1".equals(trade)){// 的士
				taxi_ll.setVisibility(View.VISIBLE);
				bus_ll.setVisibility(View.GONE);
				
				brandnumber_tv.setText(carAuthenticate.brandnumber);
				company_tv.setText(carAuthenticate.company);
				main_tv.setText(carAuthenticate.main + "师傅（主）");
				mainqualification_tv.setText(carAuthenticate.mainqualification);
				second_tv.setText(carAuthenticate.second + "师傅（副）");
				secondqualification_tv.setText(carAuthenticate.secondqualification);
				latLng = carAuthenticate.latLng;
			}else if("2".equals(trade)){// 公交车
				taxi_ll.setVisibility(View.GONE);
				bus_ll.setVisibility(View.VISIBLE);
				
				// company is expected as "<company> <line>" separated by a space. Without a space,
				// the line is left empty.
				String[] info=carAuthenticate.company.split(" ");
				// Example: "A  B" with two spaces splits into ["A", "", "B"], so the line shows
				// empty; for "A B C" only B is shown and C is dropped.
				bus_line.setText(info.length > 1 ? info[1] : "");
				bus_brandnumber.setText(carAuthenticate.brandnumber);
				bus_company.setText(info[0]);
				latLng = carAuthenticate.latLng;
			}
		}
			
	}

	// 初始化百度地图
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.car_map);
		mBaiduMap = mMapView.getMap();
		// The zoom is set to 18 first and then limited to 10–19; 18 lies inside that range.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
		mBaiduMap.setMaxAndMinZoomLevel(10,19);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		OverlayOptions myOptions ;
		// Trade "1" gets the taxi icon; any other value, null included, gets the bus icon.
		if("1".equals(trade)){
			myOptions= new MarkerOptions().position(latLng)
					.icon(taxi_icon);
		}else{
			myOptions= new MarkerOptions().position(latLng)
					.icon(bus_icon);
		}
		mBaiduMap.addOverlay(myOptions);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_checkticket_back://返回按钮
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.curr_location:
			// Recentres on the vehicle's stored position, not on the device.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(latLng));
			break;
		case R.id.evaluation_btn:
			Intent intent = new Intent();
			intent.setClass(this, EvaluateActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity's own teardown runs first, then the map view is released and its reference
		// dropped.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		System.gc();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("车辆识别信息");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("车辆识别信息");
		MobclickAgent.onPause(this);
	}
}
