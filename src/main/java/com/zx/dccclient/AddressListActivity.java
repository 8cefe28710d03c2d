/*
 * Looks up points of interest near a coordinate with the Baidu GeoCoder and lets the user pick one
 * to hand back to the caller. The latitude and longitude come from the starting intent; the
 * reverse lookup fills a list of maps that a SimpleAdapter binds to rows. Tapping a row reads that
 * row's text back, puts it into a result bundle and finishes. A progress dialog covers the lookup
 * and is dismissed whether the result is handled or throws.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView addresslist;
	private List<HashMap<String, Object>> data;
	private TextView tv_address,tv_name;
	private TextView tv_lat,tv_lon;
	private String nameString = "";
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresslist);
		initView();
		initData();
	}
	private void initView() {
		this.addresslist = (ListView) findViewById(R.id.addresslist);
	}
	private void initData() {
		data = new  ArrayList<HashMap<String,Object>>();
		//得到地址经纬度
		 Intent intent = getIntent();
		 // A missing "lat" or "lon" extra defaults to 0.0, so the lookup still runs at that
		 // coordinate.
		 LatLng ltPt = new LatLng(intent.getDoubleExtra("lat", 0),
					intent.getDoubleExtra("lon", 0));		
		getAddress(ltPt);
	}
	private void getAddress(LatLng ltPt) {
		//地图反编码结果
		 ReverseGeoCodeOption reverseGeoCodeOption=new ReverseGeoCodeOption();
		 // Final so the callback can destroy this GeoCoder once its single reverse lookup has been
		 // handled.
		 final GeoCoder mSearch= GeoCoder.newInstance();
        showProgressDialog(AddressListActivity.this,"正在请求周边地标信息...","");

		// The listener is registered before reverseGeoCode is called below, so the result has a
		// receiver when it arrives.
		mSearch.setOnGetGeoCodeResultListener( new OnGetGeoCoderResultListener(){

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				try {
					List<PoiInfo> poiInfos=result.getPoiList();
					for (PoiInfo poiInfo : poiInfos) {
						// nameString keeps the last added name, so only consecutive repeats are
						// dropped: names A, A, B give rows A, B, while A, B, A give three rows.
						if (!nameString.equals(poiInfo.name)) {
							nameString = poiInfo.name;
							HashMap	<String, Object> hms = new HashMap<String, Object>();
							String address=poiInfo.address;
							// 去掉本地省市前缀
							if(address.startsWith("广西壮族自治区南宁市")){
								// 10 is the length of the prefix in characters, so the remainder
								// is the address below city level.
								address=address.substring(10);
							}
							hms.put("address",address );
							hms.put("name",poiInfo.name );
							// Coordinates are stored as Double values and shown as text in hidden
							// or visible row views, so onItemClick can parse them back from the
							// row.
							hms.put("lat", poiInfo.location.latitude);
							hms.put("lon",poiInfo.location.longitude);
							data.add(hms);
						}
					}
					// The key array and view-id array pair by position: "address" fills
					// list_address, "name" fills list_name, and so on.
					adapter = new SimpleAdapter(AddressListActivity.this,data,//数据源 
							R.layout.address_item,//ListItem的XML
							new String[] {"address","name","lat","lon"}, //动态数组与ListItem对应的子项                
							new int[] {R.id.list_address,R.id.list_name,R.id.list_lat,R.id.list_lon});//address_item布局文件里面的TextView的ID    

					addresslist.setAdapter(adapter);
					addresslist.setOnItemClickListener(AddressListActivity.this);
					dismissprogressdialog();
				} catch (Exception e) {
					dismissprogressdialog();
					showToast("暂时无法获取地标信息");
				}
				// Runs after both the success and failure paths, so each GeoCoder instance serves
				// exactly one lookup.
				mSearch.destroy();
			}
		});
		mSearch.reverseGeoCode(reverseGeoCodeOption.location(ltPt));

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Values are read from the tapped row's views rather than from the data list, so the
		// result matches exactly what the row displays.
		tv_address = (TextView) view.findViewById(R.id.list_address);
		tv_name = (TextView) view.findViewById(R.id.list_name);
		tv_lat = (TextView) view.findViewById(R.id.list_lat);
		tv_lon = (TextView) view.findViewById(R.id.list_lon);
		
      //将选中的信息传递过去
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("address", tv_address.getText().toString().trim());
        bundle.putString("name", tv_name.getText().toString().trim());
        // Parses the text SimpleAdapter produced from the stored Double, which round-trips to the
        // same number.
        bundle.putDouble("lat", Double.parseDouble(tv_lat.getText().toString()));
        bundle.putDouble("lon", Double.parseDouble(tv_lon.getText().toString()));
        //设置传给上个页面的值  
        intent.putExtras(bundle);          
        // The caller receives result code 0 with these four extras under the keys "address",
        // "name", "lat" and "lon".
        setResult(0, intent);         //设置回传的值
        finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	} 
}
