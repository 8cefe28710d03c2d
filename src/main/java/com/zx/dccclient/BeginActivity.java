/*
 * Splash screen. It runs full screen, stores the device IMEI in Location.DeviceId and records
 * analytics page events. After a 3000 ms delay it opens MainActivity with any NFC values read so
 * far, shows GuideActivity on the first launch, then closes itself.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.baidu.locSDK.test.Location;
import com.umeng.analytics.MobclickAgent;
import com.zx.dccclient.manager.SharePreferenceManager;

/***
 * 软件开始界面
 */
public class BeginActivity extends NFCActivity {

	private final String TAG = BeginActivity.class.getName();
	private String RFID;
	private String tagId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_begin);
		// 友盟
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(true);
		// RFID and tagId are read only when this runs, so a tag reported by onNFCMonitor within
		// the delay is passed on; otherwise the extras are null.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				Intent intent = new Intent(BeginActivity.this,
						MainActivity.class);
				intent.putExtra("RFID", RFID);
				intent.putExtra("tagId", tagId);
				BeginActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

				// 第一次进入引导界面
				int isGuide = SharePreferenceManager
						.getIsGuide(getApplicationContext());
				// A value of 0 means the guide has not been shown. setIsGuide then marks it, so
				// the guide appears only once. It starts after MainActivity and so opens on top of
				// it.
				if (isGuide == 0) {
					Intent intent1 = new Intent();
					intent1.setClass(BeginActivity.this, GuideActivity.class);
					startActivity(intent1);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					SharePreferenceManager
							.setIsGuide(getApplicationContext());
				}

				// Removes the splash screen from the back stack.
				finish();
			}
		}, 3000);
		String imei = getSystemIMEI();
		Log.i(TAG, "imei = " + imei);
		Location.DeviceId = getSystemIMEI();
	}

	@Override
	protected void onNFCMonitor(String string, String tagID) {
		RFID = string;
		tagId = tagID;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, including Back, so the splash cannot be left early.
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("进入应用"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must use the same label as onPageStart in onResume so the two events pair up.
		MobclickAgent.onPageEnd("进入应用");
		MobclickAgent.onPause(this);
	}
}
