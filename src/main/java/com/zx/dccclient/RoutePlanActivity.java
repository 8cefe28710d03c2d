/*
 * Lets the user pick a start and an end place, runs a Baidu transit route search between them, and
 * lists each returned plan as a row of step instructions. The start and end buttons open
 * ManualPoiActivity for a result. onActivityResult then writes the chosen name onto the button and
 * the coordinates into string fields, using address code "4" for the start and "5" for the end.
 * The search button turns those strings into plan nodes, and the answer arrives later in
 * onGetTransitRouteResult, which fills lines and data and sets a new adapter. Tapping a row passes
 * the lines through the application object and opens RoutePlanMapActivity on that row's index.
 */
package com.zx.dccclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutePlanActivity extends BaseActivity implements OnGetRoutePlanResultListener,View.OnClickListener{
	/**
	 * Created in initData and released in onDestroy; the activity is its result listener, so
	 * search answers arrive in the onGet callbacks below.
	 */
	private RoutePlanSearch mSearch = null; // 搜索模块
	//整体布局
	private ListView routeplanlist;
	/**
	 * Route lines of the last successful search; index i here matches row i of data, which lets
	 * the row position serve as the route index in RoutePlanMapActivity.
	 */
	private List<TransitRouteLine> lines;
	/**
	 * One map per route line, keyed routeplan1, routeplan2 and so on in step order; the adapter
	 * reads this list directly.
	 */
	private List<Map<String, Object>> data ;
	private myTravelPlansAdapter adapter;
	//我的行程按钮
	private Button start_address,end_address,transitSearch;
	private LatLng start_latlon,end_latlon;
	/**
	 * Coordinates are kept as strings and parsed only when a search starts; onActivityResult fills
	 * them from doubles.
	 */
	private String start_lat,start_lon;
	private String end_lat,end_lon;
	private PlanNode start_node,end_node;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routeplan);
		// initView runs before initData, but the lists initData creates are only read after a
		// search result or a row tap.
		initView();
		initData();
	}
	private void initView(){
		routeplanlist=(ListView)findViewById(R.id.routeplanlist);
		routeplanlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The lines go through the application object, which RoutePlanMapActivity reads
				// back with getLines; only the row index and the number of plans travel in the
				// intent.
				Location location = (Location) getApplication();
				location.setLines(lines);
				Intent intent = new Intent();
				intent.putExtra("type", position);
				intent.putExtra("count", data.size());
				intent.setClass(RoutePlanActivity.this,
						RoutePlanMapActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		
		start_address=(Button)findViewById(R.id.start_address);
		start_address.setOnClickListener(this);
		end_address=(Button)findViewById(R.id.end_address);
		end_address.setOnClickListener(this);
		transitSearch=(Button)findViewById(R.id.transitSearch);
		transitSearch.setOnClickListener(this);
		// Opened from a citizen card point, that point is the end.
		if (getIntent().getStringExtra("name") != null) {
			end_address.setText(getIntent().getStringExtra("name"));
			// Only the end is preset this way; the start must still be picked, and the values stay
			// strings, as the search button expects.
			end_lat = getIntent().getStringExtra("lat");
			end_lon = getIntent().getStringExtra("lon");
		}
	}

	private void initData() {
		lines=new ArrayList<TransitRouteLine>();
		data = new ArrayList<Map<String, Object>>();
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
	}
	
	/**
	 * 加载出行计划
	 */
	private void LoadingTravelPlans(){
		//显示加载框
		showProgressDialog(this, "正在为您查询出行计划，请稍候...", "");
		// 创建获取计划
		mSearch.transitSearch((new TransitRoutePlanOption()).city("南宁")
				.from(start_node).to(end_node));
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// The progress dialog opened by the search is closed first, so it goes away on failure as
		// well as on success.
		dismissprogressdialog();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果");
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			
				// data is cleared before rebuilding so rows from an earlier search are dropped,
				// and lines is replaced by the new result's list rather than appended to.
				data.clear();
				lines=result.getRouteLines();
				for (TransitRouteLine line : lines) {
					List<TransitRouteLine.TransitStep> list=line.getAllStep();
					Map<String, Object> map=new HashMap<String, Object>();
					// Keys start at 1: a plan with the steps walk, bus, walk gives routeplan1,
					// routeplan2 and routeplan3, a map of size 3.
					int stepIndex = 1;
					for (TransitRouteLine.TransitStep transitStep : list) {
						map.put("routeplan"+stepIndex, transitStep.getInstructions());
						stepIndex++;
					}
					data.add(map);
				}
				// A new adapter is built for every result; it reads the activity's data field, so
				// setting it on the list shows the new rows.
				adapter=new myTravelPlansAdapter(getApplicationContext(), data);
				routeplanlist.setAdapter(adapter);
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
		
	}

	@Override
	protected void onDestroy() {
		// Releases the route search created in initData.
		super.onDestroy();
		// 释放检索
		mSearch.destroy();
	}
	
	public class myTravelPlansAdapter extends BaseAdapter {
		private Map<String, ViewHolder> views;
		private Context mContext = null;
		public myTravelPlansAdapter(Context context, List<Map<String, Object>> list) {
			this.mContext = context;
			views = new HashMap<String, ViewHolder>();
		}

		@Override
		public int getCount() {
			// Row count is the size of the activity's data list, which getView also indexes.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> m1 = data.get(position);

			ViewHolder holder = null;
			// A fresh row is inflated and its six text views are cached in a ViewHolder tag; a
			// recycled row reuses the cached views, so every field is reset below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.routeplan_item, null);
				holder = new ViewHolder();
				holder.routeplan1 = (TextView) convertView.findViewById(R.id.routeplan1);
				holder.routeplan2 = (TextView) convertView.findViewById(R.id.routeplan2);
				holder.routeplan3 = (TextView) convertView.findViewById(R.id.routeplan3);
				holder.routeplan4 = (TextView) convertView.findViewById(R.id.routeplan4);
				holder.routeplan5 = (TextView) convertView.findViewById(R.id.routeplan5);
				holder.recommend_tv=(TextView)convertView.findViewById(R.id.recommend_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Hidden first and shown again only for position 0, so a recycled row from the top
			// does not keep the label.
			holder.recommend_tv.setVisibility(View.GONE);
			// The first step is shown directly; steps two and three go through showStep, which
			// hides the line when the key is missing.
			holder.routeplan1.setText(m1.get("routeplan1").toString().trim());
			showStep(holder.routeplan2, m1.get("routeplan2"));
			showStep(holder.routeplan3, m1.get("routeplan3"));
			if(position==0){
				holder.recommend_tv.setVisibility(View.VISIBLE);
			}
			
			// Rows whose map holds exactly three steps hide the fourth and fifth lines. Any other
			// size shows the fourth and fifth steps the plan has. Visibility is set in both
			// branches because the view may be recycled.
			if(m1.size() == 3){
				holder.routeplan4.setVisibility(View.GONE);
				holder.routeplan5.setVisibility(View.GONE);
			}else{
				showStep(holder.routeplan4, m1.get("routeplan4"));
				showStep(holder.routeplan5, m1.get("routeplan5"));
			}
			
			
			return convertView;
		}

		/** Shows a step's instruction, or hides the line when the plan has no such step. */
		private void showStep(TextView view, Object step) {
			// Visibility and text are both set on each call because the row may be recycled from a
			// plan with more steps.
			view.setVisibility(step == null ? View.GONE : View.VISIBLE);
			view.setText(step == null ? "" : step.toString().trim());
		}

		protected class ViewHolder {
			protected TextView recommend_tv;
			protected TextView routeplan1;
			protected TextView routeplan2;
			protected TextView routeplan3;
			protected TextView routeplan4;
			protected TextView routeplan5;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.start_address:
			// The code "4" goes to ManualPoiActivity and comes back in the result extras, where
			// onActivityResult uses it to fill the start fields.
			intent.putExtra("address_code", "4");
			intent.setClass(RoutePlanActivity.this, ManualPoiActivity.class);
			// Both buttons use request code 0; onActivityResult tells them apart by the returned
			// address_code alone.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.end_address:
			// Code "5" marks the end in the same way.
			intent.putExtra("address_code", "5");
			intent.setClass(RoutePlanActivity.this, ManualPoiActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.transitSearch:
			String start_address1 = start_address.getText().toString().trim();
			String end_address1 = end_address.getText().toString().trim();
			// The search runs only when neither button still shows its prompt string, that is,
			// once both a start and an end have been set.
			if(!"请选择出发地".equals(start_address1) && !"请选择目的地".equals(end_address1)){
				start_latlon=new LatLng(Double.parseDouble(start_lat), Double.parseDouble(start_lon));
				end_latlon=new LatLng(Double.parseDouble(end_lat), Double.parseDouble(end_lon));
				// Nodes are built from coordinates, not names, so the search uses the stored
				// latitude and longitude.
				start_node = PlanNode.withLocation(start_latlon);
				end_node = PlanNode.withLocation(end_latlon);
				LoadingTravelPlans();
				}
			else{
				showToast("请选择规划目的地或出发地");
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent leaves everything unchanged; request and result codes are not checked.
		if (data != null) {
			Bundle b = data.getExtras();
			String address_code = b.getString("address_code");// 地址类型
			String myAddress = b.getString("address");// 地址
			String myName = b.getString("name");// 名称
			// Missing latitude or longitude extras read as 0.0 through getDouble.
			double myLatitude = b.getDouble("lat");// 纬度
			double myLongitude = b.getDouble("lon");// 经度
			// Any other code leaves both ends unchanged.
			if ( "4".equals(address_code) ) {
				start_address.setText(myName);
				start_lat = Double.toString(myLatitude);
				start_lon = Double.toString(myLongitude);
			}else if ("5".equals(address_code) ) {
				end_address.setText(myName);
				end_lat = Double.toString(myLatitude);
				end_lon = Double.toString(myLongitude);
			}
		}
		}
	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The page start here and the page end in onPause bracket the time this screen is shown in
		// the analytics.
		MobclickAgent.onPageStart("出行计划");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("出行计划");
		MobclickAgent.onPause(this);
	}
	//返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The screen finishes with the reverse slide animation, and the key is still passed on
			// to the superclass.
			this.finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
