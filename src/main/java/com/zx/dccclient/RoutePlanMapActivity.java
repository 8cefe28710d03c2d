/*
 * Shows one of the transit routes found by RoutePlanActivity on a Baidu map, with one radio button
 * per route and buttons that step through the route's stops. The route list comes from the
 * application object, and the selected index and the route count come from the intent; the count
 * hides the extra radio buttons. initData redraws the map for the current index. It clears the
 * map, puts a marker at Location.latGeo and Location.lonGeo, and draws the chosen line with
 * MyTransitRouteOverlay. The previous and next buttons move nodeIndex along the route's steps,
 * center the map on each step's entrance and show its instruction in an info window.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RoutePlanMapActivity extends BaseActivity implements BaiduMap.OnMapClickListener,View.OnClickListener {
	private MapView mMapView = null;
	private BaiduMap mBaidumap = null;
	private Button mBtnPre = null; // 上一个节点
	private Button mBtnNext = null; // 下一个节点
	private RouteLine route = null;
	private RadioGroup routeplan_rg;
	private RadioButton rb1,rb2,rb3,rb4,rb5;
	private ImageView curr_location;
	private Button btn_checkticket_back;
	/**
	 * -1 means no step is shown yet; initData resets it whenever another route is drawn.
	 */
	private int nodeIndex = -1; // 节点索引,供浏览节点时使用
	private TextView popupText = null; // 泡泡view
	private List<TransitRouteLine> lines;
	/**
	 * Index into lines, kept in step with the checked radio button: 0 for RadioButton1 up to 4 for
	 * RadioButton5.
	 */
	private int type=0;
	private int count=0;
	private BitmapDescriptor my_location;
	private OverlayManager routeOverlay = null;
	private boolean useDefaultIcon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routeplanmap);
		// initMap must come first because initView registers listeners on mBaidumap, and initView
		// must precede initData, which needs my_location and lines.
		initMap();
		initView();
		initData();
	}
	private void initMap(){
		mMapView = (MapView) findViewById(R.id.map);
		mBaidumap = mMapView.getMap();
	}
	/**
	 * 页面初始化
	 */
	private void initView(){
		rb1=(RadioButton)findViewById(R.id.RadioButton1);
		rb2=(RadioButton)findViewById(R.id.RadioButton2);
		rb3=(RadioButton)findViewById(R.id.RadioButton3);
		rb4=(RadioButton)findViewById(R.id.RadioButton4);
		rb5=(RadioButton)findViewById(R.id.RadioButton5);
		Intent intent=getIntent();
		type=intent.getIntExtra("type", 0);
		// The button is checked before the change listener is registered below, so this does not
		// trigger an extra redraw.
		if(type==0){
			rb1.setChecked(true);
		}else if(type==1){
			rb2.setChecked(true);
		}else if(type==2){
			rb3.setChecked(true);
		}else if(type==3){
			rb4.setChecked(true);
		}else if(type==4){
			rb5.setChecked(true);
		}
		count=intent.getIntExtra("count", 0);
		// Buttons past the route count are hidden: a count of 2 leaves RadioButton1 and
		// RadioButton2. Counts of 0, or 5 and up, hide nothing.
		if(count==1){
			rb2.setVisibility(View.GONE);
			rb3.setVisibility(View.GONE);
			rb4.setVisibility(View.GONE);
			rb5.setVisibility(View.GONE);
		}else if(count==2){
			rb3.setVisibility(View.GONE);
			rb4.setVisibility(View.GONE);
			rb5.setVisibility(View.GONE);
		}else if(count==3){
			rb4.setVisibility(View.GONE);
			rb5.setVisibility(View.GONE);
		}else if(count==4){
			rb5.setVisibility(View.GONE);
		}
		routeplan_rg = (RadioGroup) findViewById(R.id.routeplan_rg);
		routeplan_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()  {  
		    @Override  
		    public void onCheckedChanged(RadioGroup group, int checkedId) {  
		        // Each choice stores its index and redraws the map through initData.
		        switch(checkedId){
		         case R.id.RadioButton1: 
		        	 type=0;
		        	 initData();
		             break;
		         case R.id.RadioButton2: 
		        	 type=1;
		        	 initData();
		             break;
		         case R.id.RadioButton3: 
		        	 type=2;
		        	 initData();
		             break;
		         case R.id.RadioButton4: 
		        	 type=3;
		        	 initData();
		             break;
		         case R.id.RadioButton5: 
		        	 type=4;
		        	 initData();
		             break;
		        }
		    }
		}); 
		
		curr_location=(ImageView)findViewById(R.id.curr_location);
		curr_location.setOnClickListener(this);
		//返回按钮
		btn_checkticket_back=(Button)findViewById(R.id.btn_checkticket_back);
		btn_checkticket_back.setOnClickListener(this);
		mBtnPre = (Button) findViewById(R.id.pre);
		mBtnNext = (Button) findViewById(R.id.next);
		mBtnPre.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBaidumap.setOnMapClickListener(this);
		my_location=BitmapDescriptorFactory.fromResource(R.drawable.lt_search_balloon);
		// Reads the lines that RoutePlanActivity stored on the application object before opening
		// this screen.
		Location location = (Location) getApplicationContext();
		lines=location.getLines();
	}
	
	private void initData(){
		LatLng my=new LatLng(
				Location.latGeo, Location.lonGeo);
		OverlayOptions option = new MarkerOptions()
	    .position(my)
	    .icon(my_location);
		// Clearing removes the previous route and marker before new ones are added, so switching
		// routes does not stack overlays.
		mBaidumap.clear();
		mBaidumap.addOverlay(option);
		try {
			if(lines.size() !=0){
				nodeIndex = -1;
				// route keeps the drawn line for the previous and next buttons.
				route =lines.get(type);
				MyTransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaidumap);
				// The new overlay also handles marker clicks, replacing the listener of any
				// earlier overlay.
				mBaidumap.setOnMarkerClickListener(overlay);
				routeOverlay = overlay;
				overlay.setData(lines.get(type));
				overlay.addToMap();
				overlay.zoomToSpan();
			}
			
		} catch (Exception e) {
			// Any exception while drawing ends in this message with only the position marker on
			// the map, for example a type past the end of lines, or lines being null.
			showToast("获取路线信息失败，请尝试重新获取");
		}
	}
	
	
	
	/**
	 * 地图点击事件
	 */
	@Override
	public void onMapClick(LatLng point) {
		// Closes the step popup opened by the previous and next buttons.
		mBaidumap.hideInfoWindow();
	 }

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.curr_location){
			LatLng ptCenter = new LatLng(Location.latGeo, Location.lonGeo);
			mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(ptCenter));
		}
		else if(v.getId()==R.id.btn_checkticket_back){
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}
		// 上一个节点、下一个节点
		else{
		if (route == null || route.getAllStep() == null) {
			return;
		}
		// Previous does nothing before any step has been shown.
		if (nodeIndex == -1 && v.getId() == R.id.pre) {
			return;
		}
		// 设置节点索引
		if (v.getId() == R.id.next) {
			// Next stops at the last step: with three steps, nodeIndex goes -1, 0, 1, 2, and
			// further presses return early.
			if (nodeIndex < route.getAllStep().size() - 1) {
				nodeIndex++;
			} else {
				return;
			}
		} else if (v.getId() == R.id.pre) {
			// Previous stops at the first step, index 0.
			if (nodeIndex > 0) {
				nodeIndex--;
			} else {
				return;
			}
		}
		// 获取节结果信息
		LatLng nodeLocation = null;
		String nodeTitle = null;
		Object step = route.getAllStep().get(nodeIndex);
		// Routes on this screen take the transit branch; the other two branches match the driving
		// and walking step types a RouteLine can also hold.
		if (step instanceof DrivingRouteLine.DrivingStep) {
			nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrace().getLocation();
			nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
		} else if (step instanceof WalkingRouteLine.WalkingStep) {
			nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrace().getLocation();
			nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
		} else if (step instanceof TransitRouteLine.TransitStep) {
			nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrace().getLocation();
			nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
		}
		// A step without an entrance location or an instruction shows nothing, although nodeIndex
		// has already moved.
		if (nodeLocation == null || nodeTitle == null) {
			return;
		}
		// 移动节点至中心
		mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
		// show popup
		popupText = new TextView(RoutePlanMapActivity.this);
		popupText.setBackgroundResource(R.drawable.popup_bg_mylocal_down);
		popupText.setTextColor(getResources().getColor(R.color.white));
		popupText.setText(nodeTitle);
		mBaidumap.showInfoWindow(new InfoWindow(popupText, nodeLocation, null));
		}
		
		
		
	}
	@Override
	protected void onResume() {
		// The map view follows the activity's lifecycle through these forwarded calls.
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("出行计划地图展示");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("出行计划地图展示");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
	/**
	 * 定制RouteOverly
	 */
	private class MyTransitRouteOverlay extends TransitRouteOverlay {
		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			// Custom start and end icons are returned only when useDefaultIcon is true; otherwise
			// null leaves the marker to TransitRouteOverlay.
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}


	}
	
}
