/*
 * Shows the bus lines held by the Location application object as a list and lets the user pick
 * one. initData turns each BusLine into a row map with a name and a start-station label, and
 * initView binds those maps to the list in the same order. A tap narrows the application's line
 * list to the chosen line, records its name through DatabaseManager, opens BusShowActivity and
 * finishes this screen. The title arrow and the back key both finish with the same slide-out
 * animation.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.umeng.analytics.MobclickAgent;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.model.BusLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineSelectActivity extends NFCActivity {
	
	private TextView tv_title = null;
	private ListView lv = null;
	private List<Map<String, Object>> list = null;
	/**
	 * Lines read from the application; row positions in list map one-to-one onto these.
	 */
	private List<BusLine> lines = null;
	private String TAG = LineSelectActivity.class.getName();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_select);
        
        initData();
        initView();
    }
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Any failure while reading or converting lines is swallowed, leaving list with whatever
		// rows were added before it.
		try {
			list = new ArrayList<Map<String, Object>>();
			lines = ((Location)getApplication()).getList();
			for (BusLine line : lines) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Only the text before the first space of the line name is shown; e.g. name "K1
				// loop" with stations A and B gives "K1(A -> B)" and time "始发站 (A)".
				String[] str = line.name.split(" ");
				map.put("name", str[0]+"("+line.beginstation+" -> "+line.endstation+")");
				map.put("time", "始发站 ("+line.beginstation+")");
				list.add(map);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("线路选择");
		lv = (ListView) findViewById(R.id.listView);
		// Keys "name" and "time" match the map keys built in initData, so each row's tv_line and
		// tv_time show those two values.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.item_line_select, new String[] {"name", "time"}, new int[]{R.id.tv_line, R.id.tv_time});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(LineSelectActivity.this, BusShowActivity.class);
				// Rows are built one per entry of lines in the same order, so the clicked position
				// indexes lines directly.
				saveLine(lines.get(position));	
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				Log.i(TAG, list.get(position).toString());
				finish();
			}
		});
		
		ImageView back = (ImageView) findViewById(R.id.btn_title_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LineSelectActivity.this.finish();
				LineSelectActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
	
	/**
	 * 线路保存
	 */
	private void saveLine(BusLine line){
		// Replaces the application's line list with a one-element list, so code that later calls
		// getList sees only the chosen line; that line's name is then passed to insert_empty.
		Location l = (Location)getApplication();
		List<BusLine> list = new ArrayList<BusLine>();
		list.add(line);
		l.setList(list);
		DatabaseManager mDatabaseManager = new DatabaseManager(getApplicationContext());
		mDatabaseManager.insert_empty(list.get(0).name);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same page label as onPageEnd in onPause so the two calls pair up.
		MobclickAgent.onPageStart("公交模糊查询"); //统计页面
	    MobclickAgent.onResume(this);		         //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公交模糊查询"); //保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);     
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			LineSelectActivity.this.finish();
			LineSelectActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
