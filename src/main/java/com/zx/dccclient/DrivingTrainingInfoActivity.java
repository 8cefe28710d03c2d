/*
 * Shows driving-training details for the ID card passed in the launching intent under "idcard".
 * onCreate binds the views, then initData starts a background request unless that extra is an
 * empty string. The request returns one '#'-separated string, which onPostExecute splits into a
 * name, a training time and an optional update time and writes into the views. The placeholder
 * text is swapped for the hour/minute layout only when a time in minutes was found. The back
 * button closes the screen with a slide-out animation.
 */
package com.zx.dccclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zx.clcwclient.api.ApiManager;

public class DrivingTrainingInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private DrivingTrainingInfoAsyncTask mDrivingTrainingInfoAsyncTask;

	private Button btn_checkticket_back;

	private TextView null_tv, jp_name_tv, jp_updatetime_tv,
			hour, minute;
	private String idcard = "";

	private RelativeLayout driving_rlll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drivingtraininginfo);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		null_tv = (TextView) this.findViewById(R.id.null_tv);
		hour = (TextView) this.findViewById(R.id.hour);
		minute = (TextView) this.findViewById(R.id.minute);
		driving_rlll = (RelativeLayout) this.findViewById(R.id.driving_rlll);

		btn_checkticket_back = (Button) this
				.findViewById(R.id.btn_checkticket_back);
		btn_checkticket_back.setOnClickListener(this);
		jp_name_tv = (TextView) this.findViewById(R.id.jp_name_tv);
		jp_updatetime_tv = (TextView) this.findViewById(R.id.jp_updatetime_tv);

	}

	/**
	 * 初始化控件相关
	 */
	private void initData() {
		idcard = getIntent().getStringExtra("idcard");
		if ("".equals(idcard)) {
			showToast("未绑定身份证");
		} else {
			getDrivingTrainingInfoAsyncTask();
		}

	}

	/**
	 * 执行驾培信息AsyncTask
	 */
	private void getDrivingTrainingInfoAsyncTask() {
		if (checkNetWork()) {
			// An AsyncTask instance can run only once, so a new one is built each time. A request
			// is started only when none exists yet or the last one has finished, so repeated calls
			// never overlap.
			if (mDrivingTrainingInfoAsyncTask == null
					|| mDrivingTrainingInfoAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				mDrivingTrainingInfoAsyncTask = new DrivingTrainingInfoAsyncTask();
				mDrivingTrainingInfoAsyncTask.execute();
			}
		}
	}

	private class DrivingTrainingInfoAsyncTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(DrivingTrainingInfoActivity.this, "正在获取驾培信息，请稍候...", "");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ApiManager.getInstance()
					.getDrivingTrainingInfo(idcard);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissprogressdialog();
			if (result != null) {
				if (!"".equals(result.trim())) {
					// Example: "A#2小时30分钟#T" splits into ["A", "2小时30分钟", "T"]. A result with no
					// '#' gives a single element and leaves every view untouched.
					String[] info = result.split("#");
					if (info.length != 1) {
						jp_name_tv.setText(info[0].trim());
						if (!"".equals(info[1])
								&& info[1].indexOf("分钟") != -1) {
							 // Continuing the example, time[0] is "2小时30", which splits on 小时 into
							 // hour "2" and minute "30".
							 String[] time = info[1].split("分钟");
							if(time[0].indexOf("小时") != -1){
								String newTime[] = time[0].split("小时");
								hour.setText(newTime[0]);
								minute.setText(newTime[1]);
							}else{
								
								// With no hour part, such as "45分钟", only the minute is set and
								// the hour view keeps its layout value.
								minute.setText(time[0]);
							}
							// The placeholder is hidden only after a minutes value has been
							// parsed, so a result with a name but no time still shows it.
							null_tv.setVisibility(View.GONE);
							driving_rlll.setVisibility(View.VISIBLE);
						}

						// An empty update time leaves no third part after split.
						if (info.length > 2) {
							jp_updatetime_tv.setText(info[2].trim());
						}
					}

				}

			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_checkticket_back:
			finish();
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;

		}

	}
}
