/*
 * Hosts three tabs for bus search, trip planning and bus line feedback, each an activity, and
 * switches between them with a radio group. The title's right button asks for confirmation and
 * then downloads all bus lines with AllLineAsynTask. That task stores the lines through
 * DatabaseManager and records the update time when the insert returns 1.
 */
package com.zx.dccclient;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zxjpclient.view.CustomDialog;

public class BusTabActivity extends BaseTabActivity implements View.OnClickListener {
	private RadioGroup radioGroup;
	private ImageView back;
	private Button btn_title_right;
	/**
	 * Holds the latest download task; a new one starts only after it has finished.
	 */
	private AllLineAsynTask mAllLineAsynTask = null;
	private DatabaseManager mDatabaseManager = null;
	private TabHost tabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bustab);
		initView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		btn_title_right.setOnClickListener(this);
		// Each tab's tag equals its indicator text, and the radio listener below switches tabs by
		// that tag, so a renamed tag must also be renamed there.
		tabHost = getTabHost();
		Intent intent;
		TabHost.TabSpec spec = null;
		intent = new Intent().setClass(this, BusActivity.class);
		spec = tabHost.newTabSpec("公交查询").setIndicator("公交查询").setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, RoutePlanActivity.class);
		spec = tabHost.newTabSpec("出行计划").setIndicator("出行计划").setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, BusLineFeedbackActivity.class);
		spec = tabHost.newTabSpec("公交纠错").setIndicator("公交纠错").setContent(intent);
		tabHost.addTab(spec);
		// The bus search tab is shown first.
		tabHost.setCurrentTab(0);
		radioGroup = (RadioGroup) findViewById(R.id.bus_tab_group);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.tab_bus:
							tabHost.setCurrentTabByTag("公交查询");
							break;
						case R.id.tab_routeplan:
							tabHost.setCurrentTabByTag("出行计划");
							break;
						case R.id.tab_buslinefeedback:
							tabHost.setCurrentTabByTag("公交纠错");
							break;
						}
					}
				});
		

	}

	private void getAllLineAsynTask() {
		// With no network or a download still running, a refresh request is ignored.
		if (checkNetWork()
				&& (mAllLineAsynTask == null
						|| mAllLineAsynTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
			mAllLineAsynTask = new AllLineAsynTask();
			mAllLineAsynTask.execute();
		}
	}

	private class AllLineAsynTask extends AsyncTask<Void, Void, Feed> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(BusTabActivity.this, "正在加载公交线路信息，请稍候...", "");
			super.onPreExecute();
		}

		@Override
		protected Feed doInBackground(Void... arg0) {
			return ApiManager.getInstance().getAllLine();
		}

		@Override
		protected void onPostExecute(Feed result) {
			// The progress dialog is closed before the result is checked, so it also closes on
			// failure.
			dismissprogressdialog();
			super.onPostExecute(result);
			if (result != null && result.getList() != null) {
				// mDatabaseManager is set in initData during onCreate, before any download can
				// start. Only a return code of 1 saves the current time in milliseconds as a
				// string; any other code leaves the stored update time as it was.
				int code = mDatabaseManager.insert_line(result.getList());
				if (code == 1) {
					SharePreferenceManager.setUpDate_Time(
							getApplicationContext(),
							System.currentTimeMillis() + "");
				}
			} else {
				// A null feed or null list shows a network error toast and stores nothing.
				showToast(getResources().getString(R.string.net_error));
			}
		}
	}

	private void initData() {
		mDatabaseManager = new DatabaseManager(getApplicationContext());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btn_title_right:
			// The download starts only from the dialog's refresh button; cancel only closes the
			// dialog.
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("请问是否要重新加载公交线路，该操作可能耗时较长，当您无法加载公交线路时可以使用此功能重新加载");
			builder.setPositiveButton("刷新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getAllLineAsynTask();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key-down: the activity finishes with the slide-out animation, and the
		// event still reaches the base class.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.dispatchKeyEvent(event);
	}
}
