/*
 * Menu screen that opens one of three settings screens: common addresses, common bus lines or
 * common road information. Each tap builds an Intent in onClick, and only the three menu ids reach
 * startActivity with a forward slide animation. The back button and back key finish with the
 * reverse animation.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * 常用信息设置：常用地址、常用公交线路、常用路况信息
 */
public class InformationSetActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informationset);
		findViewById(R.id.btn_checkticket_back).setOnClickListener(this);
		findViewById(R.id.info_common_address).setOnClickListener(this);
		findViewById(R.id.info_common_busline).setOnClickListener(this);
		findViewById(R.id.info_common_crossinfo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The Intent has no target until a case sets one, so every other id must return before
		// startActivity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.info_common_address:
			intent.setClass(this, CommonAddressActivity.class);
			break;
		case R.id.info_common_busline:
			intent.setClass(this, CommonBusLineActivity.class);
			break;
		case R.id.info_common_crossinfo:
			intent.setClass(this, CommonCrossInfoActivity.class);
			break;
		case R.id.btn_checkticket_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			// This returns instead of breaking so the forward animation and startActivity below
			// are skipped after finish.
			return;
		default:
			return;
		}
		startActivity(intent);
		// The forward animation is the mirror of the one used when finishing, so screens enter
		// from the right and leave to the right.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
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
		MobclickAgent.onPageStart("常用信息设置");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("常用信息设置");
		MobclickAgent.onPause(this);
	}
}
