/*
 * About screen that shows the application icon, the app_name string and "版本号：" followed by
 * getSystemVersion. Back handling uses the same finish-and-slide pattern as the other screens.
 */
package com.zx.dccclient;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们：应用名称和版本号
 */
public class TopicActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		findViewById(R.id.btn_checkticket_back).setOnClickListener(this);
		((ImageView) findViewById(R.id.about_icon)).setImageDrawable(
				getApplicationInfo().loadIcon(getPackageManager()));
		TextView appName = (TextView) findViewById(R.id.about_app_name);
		appName.setText(getString(R.string.app_name));
		TextView version = (TextView) findViewById(R.id.about_version_code);
		// The version text is read once in onCreate and does not change while the screen is open.
		version.setText("版本号：" + getSystemVersion());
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
		MobclickAgent.onPageStart("关于我们");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于我们");
		MobclickAgent.onPause(this);
	}
}
