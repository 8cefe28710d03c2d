/*
 * Destination picker: lists the strings from R.array.ticket_destinations and returns the tapped
 * one to the caller as the extra "cityresule" with RESULT_OK. The back button and back key finish
 * without calling setResult, so the caller receives RESULT_CANCELED and no data.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

/**
 * 车票查询的目的地选择：选中后以 extra "cityresule" 返回
 */
public class CityActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private String[] cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		findViewById(R.id.btn_checkticket_back).setOnClickListener(this);
		// ArrayAdapter shows the array in its given order, so position in onItemClick indexes
		// straight into cities.
		cities = getResources().getStringArray(R.array.ticket_destinations);
		ListView listView = (ListView) findViewById(R.id.city_list);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cities));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Callers must read exactly this key spelling to get the chosen destination.
		intent.putExtra("cityresule", cities[position]);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_checkticket_back) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("目的地选择");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("目的地选择");
		MobclickAgent.onPause(this);
	}
}
