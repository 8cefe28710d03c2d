/*
 * Screen where the user enters an ID card number, which is checked locally and then sent for
 * binding in an AsyncTask. A blank or badly formatted number only shows a toast. A valid one
 * starts a task that shows a progress dialog, calls ApiManager.idCardBind with the number and the
 * device IMEI, and closes the screen when the reply is "success". onDestroy cancels a task that is
 * still running.
 */
package com.zx.dccclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;

/**
 * 绑定身份证：输入身份证号码提交绑定
 */
public class BindingIdCardActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText idcard_et;
	private IdCardBindAsyncTask mIdCardBindAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindingidcard);
		idcard_et = (EditText) findViewById(R.id.idcard_et);
		findViewById(R.id.idcard_submit).setOnClickListener(this);
		findViewById(R.id.btn_checkticket_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_checkticket_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.idcard_submit:
			// Upper-casing lets a lowercase x check digit pass the pattern below.
			String idcard = idcard_et.getText().toString().trim().toUpperCase();
			if ("".equals(idcard)) {
				showToast("身份证号码不能为空");
			} else if (!idcard.matches("\\d{17}[\\dX]|\\d{15}")) {
				showToast("请输入正确的身份证号码");
			} else {
				getIdCardBindAsyncTask(idcard);
			}
			break;
		default:
			break;
		}
	}

	private void getIdCardBindAsyncTask(String idcard) {
		if (checkNetWork()) {
			// A new task starts only if none exists or the last one has finished, so repeated taps
			// during a request are ignored. When checkNetWork fails, nothing is sent.
			if (mIdCardBindAsyncTask == null
					|| mIdCardBindAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				mIdCardBindAsyncTask = new IdCardBindAsyncTask();
				mIdCardBindAsyncTask.execute(idcard);
			}
		}
	}

	private class IdCardBindAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(BindingIdCardActivity.this, "正在绑定身份证，请稍候...", "");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread. The returned string is compared with "success" in
			// onPostExecute.
			return ApiManager.getInstance().idCardBind(params[0], getSystemIMEI());
		}

		@Override
		protected void onPostExecute(String result) {
			dismissprogressdialog();
			super.onPostExecute(result);
			// Any other reply, including null, is treated as a failure, and the screen stays open
			// so the user can try again.
			if ("success".equals(result)) {
				showToast("绑定成功");
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			} else {
				showToast("绑定失败，请稍后重试");
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mIdCardBindAsyncTask != null) {
			// After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so finish and
			// the toasts do not run for a screen that is being destroyed.
			mIdCardBindAsyncTask.cancel(true);
			mIdCardBindAsyncTask = null;
		}
		super.onDestroy();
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
		MobclickAgent.onPageStart("绑定身份证");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("绑定身份证");
		MobclickAgent.onPause(this);
	}
}
