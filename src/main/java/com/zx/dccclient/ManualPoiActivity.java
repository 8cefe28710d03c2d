/*
 * Lets the user choose a place either by keyword search or by picking a point on a map, and hands
 * it back to the calling screen. Typing or tapping the search icon sends a city POI search whose
 * results fill data, shown through a SimpleAdapter; tapping a row returns that row's address,
 * name, lat and lon. The map button opens MapPoiActivity, whose returned coordinates are reverse
 * geocoded, and the first nearby POI is returned the same way. Both paths put the incoming
 * address_code back into the bundle, call setResult with code 0 and finish.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManualPoiActivity extends BaseActivity implements
		View.OnClickListener, OnGetPoiSearchResultListener, AdapterView.OnItemClickListener {
	
	private ListView addresslist;
	private ImageView search_iv;
	private ImageView delete_et;
	private EditText address_key;
	private TextView map_btn;
	private Button		btn_checkticket_back = null;
	
	private LatLng mapLatLng;
	
	private PoiSearch mPoiSearch = null;

	private SimpleAdapter adapter;
	private List<HashMap<String,Object>> data;
	
	//条目点击地址，名称，经纬度
	private TextView tv_address,tv_name,tv_lat,tv_lon;
	
	/**
	 * Read from the caller's intent and put unchanged into each result bundle, so the caller gets
	 * it back with the chosen place.
	 */
	private String address_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manualpoi);
		
		initView();				//初始化view
		initData();				//初始化数据
	}
	
	private void initView()
	{	
		search_iv = (ImageView) findViewById(R.id.search_iv);
		search_iv.setOnClickListener(this);
		
		delete_et = (ImageView) findViewById(R.id.delete_et);
		
		address_key = (EditText) findViewById(R.id.address_key);
		address_key.addTextChangedListener(textWatcher);
		
		addresslist = (ListView) findViewById(R.id.addresslist);
		
		btn_checkticket_back = (Button) findViewById(R.id.btn_checkticket_back);
		
		map_btn = (TextView) findViewById(R.id.map_btn);
		
		delete_et.setOnClickListener(this);
		
		map_btn.setOnClickListener(this);
		
		btn_checkticket_back.setOnClickListener(this);
	}
	
	private void initData()
	{
		address_code = getIntent().getStringExtra("address_code");
		
		data=new ArrayList<HashMap<String,Object>>();
		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		adapter = new SimpleAdapter(this, data, R.layout.address_item, new String[] {"address","name","lat","lon"}, new int[]{R.id.list_address,R.id.list_name,R.id.list_lat,R.id.list_lon});
		// initData runs after initView because it needs addresslist already looked up; the adapter
		// keeps a reference to data, so later clears and adds only need notifyDataSetChanged.
		addresslist.setAdapter(adapter);
		addresslist.setOnItemClickListener(this);
	}
	
	private void getCityAddress()
	{
		try {
			// The city is fixed to 南宁 and the keyword is the trimmed field text; results arrive
			// later in onGetPoiResult.
			mPoiSearch.searchInCity(new PoiCitySearchOption()
													.city("南宁")
													.keyword(address_key.getText().toString().trim()));
		} catch (Exception e) {
			showToast("无法获取搜索结果");
		}
	}

	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			case R.id.search_iv:
				// An all-space entry counts as empty because of trim().
				if ("".equals(address_key.getText().toString().trim())) {
					showToast("搜索栏不能为空");
				}else{
					showToast("正在搜索中...");
					getCityAddress();
				}
				break;
			case R.id.delete_et:
				address_key.setText("");
				break;
			case R.id.map_btn:
				Intent i = new Intent();
				i.setClass(ManualPoiActivity.this, MapPoiActivity.class);
				// Request code 0 is not checked on return; onActivityResult handles any result
				// that carries data.
				startActivityForResult(i, 0);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.btn_checkticket_back:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {}
	
	@Override
	public void onGetPoiResult(PoiResult result) 
	{
		try{
			// Null and RESULT_NOT_FOUND show one toast, NO_ERROR replaces the rows,
			// AMBIGUOUS_KEYWORD shows another toast, and any other error code changes nothing.
			if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				showToast("暂时无法获取查询结果");
			}else{
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Old rows are dropped only on a successful search, so a failed query leaves
					// the previous results visible.
					data.clear();
					List<PoiInfo> poiInfos = result.getAllPoi();
					for (PoiInfo poiInfo : poiInfos) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("address", poiInfo.address);
						map.put("name", poiInfo.name);
						// Coordinates are stored as Double objects; the adapter shows their string
						// form, which onItemClick parses back, e.g. 22.817 becomes "22.817" and
						// then 22.817 again.
						map.put("lat", poiInfo.location.latitude);
						map.put("lon", poiInfo.location.longitude);
						data.add(map);
					}
					adapter.notifyDataSetChanged();
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
					showToast("未找到关键词");
				}
			}
		}catch(Exception e){
			showToast("暂时无法获取查询结果");
		}
	}

	private void getAddress(final LatLng clickLatLng)
	{
		final ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
		// A new GeoCoder is made for each lookup and destroyed inside its own callback.
		final GeoCoder mSearch = GeoCoder.newInstance();
		showProgressDialog(this, "正在请求地标信息，请稍候...", "");
		// 设置检索监听者
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
			}

			@Override
			public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) 
			{
				// The dialog is dismissed first so it closes on every outcome, including a null
				// result, which otherwise does nothing.
				dismissprogressdialog();
				mSearch.destroy();
				if (result == null) {
				} else {
					try {
						// Only the first POI near the point is used; an empty list makes get(0)
						// throw, and the catch reports it with a toast.
						PoiInfo poiInfo = result.getPoiList().get(0);
						String address = poiInfo.address;
						// 去掉省市前缀
						if (address.startsWith("广西壮族自治区南宁市")) {
							// The prefix is exactly 10 characters (7 for the region, 3 for the
							// city), so substring(10) keeps only the rest, e.g. 广西壮族自治区南宁市青秀区
							// becomes 青秀区.
							address = address.substring(10);
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("address", address);
						bundle.putString("name", poiInfo.name);
						bundle.putDouble("lat", poiInfo.location.latitude);
						bundle.putDouble("lon", poiInfo.location.longitude);
						bundle.putString("address_code", address_code);
						intent.putExtras(bundle);
						setResult(0, intent);
						ManualPoiActivity.this.finish();
						ManualPoiActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					} catch (Exception e) {
						showToast("暂时无法获取地标信息");
					}
				}
			}
		});
		mSearch.reverseGeoCode(reverseGeoCodeOption.location(clickLatLng));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving MapPoiActivity by its back button sets no result, so data is null and nothing
		// happens; otherwise the returned lat and lon are reverse geocoded.
		if (data != null) {
			Bundle bundle = data.getExtras();
			double lat = bundle.getDouble("lat");
			double lon = bundle.getDouble("lon");
			mapLatLng = new LatLng(lat, lon);
			getAddress(mapLatLng);
		}
	}

	/**
	 * Created as a field initializer, so it already exists when initView registers it during
	 * onCreate.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Each edit that leaves non-blank text starts a new city search, and the clear icon is
			// shown only while there is text.
			if ("".equals(address_key.getText().toString().trim())) {
				delete_et.setVisibility(View.GONE);
			}else{
				delete_et.setVisibility(View.VISIBLE);
				getCityAddress();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Values are read back from the row's text views, not from data, so the lat and lon texts
		// must parse as doubles.
		tv_address = (TextView) view.findViewById(R.id.list_address);
		tv_name = (TextView) view.findViewById(R.id.list_name);
		tv_lat = (TextView) view.findViewById(R.id.list_lat);
		tv_lon = (TextView) view.findViewById(R.id.list_lon);
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("address_code", address_code);
		bundle.putString("address", tv_address.getText().toString().trim());
		bundle.putString("name", tv_name.getText().toString().trim());
		bundle.putDouble("lat", Double.parseDouble(tv_lat.getText().toString()));
		bundle.putDouble("lon", Double.parseDouble(tv_lon.getText().toString()));
		intent.putExtras(bundle);
		setResult(0, intent);
		ManualPoiActivity.this.finish();
		ManualPoiActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("常用地址搜索选点"); //统计页面
	    MobclickAgent.onResume(this);		         //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("常用地址搜索选点"); //保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);     
	}
	
	@Override
	protected void onDestroy() {
		// The POI search is released before the superclass teardown.
		mPoiSearch.destroy();
		super.onDestroy();
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			ManualPoiActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
