/*
 * Feedback screen for an existing order. It lets the user send a reason for not boarding, or
 * confirm boarding and book again. initData finds the order's local record by the "order_id" extra
 * and splits its '#'-separated string into contact, address, destination, count and coordinates.
 * BookTaxiTask later sends these fields and stores them again. A submitted reason goes to the
 * server through OrderFeedbackAsynTask. A confirmed booking goes through BookTaxiTask; on success
 * it saves a local record and the order time, starts CrossingInfoService, opens OrderTimeActivity
 * and closes this screen. Each task field is checked so a new task starts only after the previous
 * one has finished.
 */
package com.zx.dccclient;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.clcwclient.service.CrossingInfoService;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.model.Record;
import com.zx.dccclient.model.Result;
import com.zxjpclient.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderFeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_checkticket_back;
	private Button already_aboard;
	private Button no_aboard;
	private Button submit_feedback;
	private EditText other_feedback_et;
	// RadioButton
	private RadioButton feedback_RadioButton1;
	private RadioButton feedback_RadioButton2;
	private RadioButton feedback_RadioButton3;
	private RadioButton feedback_RadioButton4;
	private RadioGroup feedback_rg;
	/**
	 * Text sent as the feedback reason: the radio listener sets it for options 1 to 3, and submit
	 * overwrites it with the EditText content when option 4 is checked.
	 */
	private String feedbackInfo = "";
	private String orderID = "";
	private BookTaxiTask mBookTaxiTask;
	private OrderFeedbackAsynTask mOrderFeedbackAsynTask;
	private String mobile;
	private String finaladdress;
	private String destination;
	private String number;
	/**
	 * Kept as strings straight from the record, longitude from index 4 and latitude from index 5.
	 */
	private String lon, lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderfeedback);
		initView();
		initData();
	}

	private void initView() {
		already_aboard = (Button) findViewById(R.id.already_aboard);
		already_aboard.setOnClickListener(this);
		no_aboard = (Button) findViewById(R.id.no_aboard);
		no_aboard.setOnClickListener(this);
		submit_feedback = (Button) findViewById(R.id.submit_feedback);
		submit_feedback.setOnClickListener(this);
		other_feedback_et = (EditText) findViewById(R.id.other_feedback_et);
		btn_checkticket_back = (Button) findViewById(R.id.btn_checkticket_back);
		btn_checkticket_back.setOnClickListener(this);
		feedback_RadioButton1 = (RadioButton) findViewById(R.id.feedback_RadioButton1);
		feedback_RadioButton2 = (RadioButton) findViewById(R.id.feedback_RadioButton2);
		feedback_RadioButton3 = (RadioButton) findViewById(R.id.feedback_RadioButton3);
		feedback_RadioButton4 = (RadioButton) findViewById(R.id.feedback_RadioButton4);
		feedback_rg = (RadioGroup) findViewById(R.id.feedback_rg);
		feedback_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Option 4 only reveals the EditText and leaves feedbackInfo unchanged;
						// its text is read when submit is pressed.
						switch (checkedId) {
						case R.id.feedback_RadioButton1:
							other_feedback_et.setVisibility(View.GONE);
							feedbackInfo = feedback_RadioButton1.getText()
									.toString().trim();
							break;
						case R.id.feedback_RadioButton2:
							other_feedback_et.setVisibility(View.GONE);
							feedbackInfo = feedback_RadioButton2.getText()
									.toString().trim();
							break;
						case R.id.feedback_RadioButton3:
							other_feedback_et.setVisibility(View.GONE);
							feedbackInfo = feedback_RadioButton3.getText()
									.toString().trim();
							break;
						case R.id.feedback_RadioButton4:
							other_feedback_et.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
	}

	private void initData() {
		DatabaseManager db = new DatabaseManager(getApplicationContext());
		Intent intent = getIntent();
		// Seeded with option 1's text so feedbackInfo already holds a reason before the user
		// touches the radio group.
		feedbackInfo = feedback_RadioButton1.getText().toString().trim();
		orderID = intent.getStringExtra("order_id");
		if (!"".equals(orderID)) {
			Record record = db.query_record_by_code(orderID);
			// Expected layout is mobile#address#destination#number#lon#lat, e.g.
			// "m#A#B#2#116.3#39.9" gives number "2", lon "116.3" and lat "39.9"; a record with
			// fewer than six parts throws here.
			String str[] = record.record.split("#");
			mobile = str[0];
			finaladdress = str[1];
			destination = str[2];
			number = str[3];
			lat = str[5];
			lon = str[4];
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Button返回按钮，返回上一页
		case R.id.btn_checkticket_back:
			finish();
			// 设置返回页面时固定效果
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

			break;
		// 订单提交反馈
		case R.id.submit_feedback:
			// With option 4, empty free text is rejected with a toast and no request is sent.
			if (feedback_RadioButton4.isChecked()) {
				feedbackInfo = other_feedback_et.getText().toString().trim();
				if ("".equals(feedbackInfo)) {
					showToast("提交内容不能为空");
				} else {
					// 订单反馈
					getOrderFeedbackAsynTask();
				}
			} else {
				getOrderFeedbackAsynTask();
			}
			break;
		// 确认上车
		case R.id.already_aboard:
			// 弹出对话框
			new CustomDialog.Builder(this)
					.setTitle("确认订单")
					.setMessage(
							"电话号码：" + mobile + "\n" + "所在位置：" + finaladdress
									+ "\n" + "目的地：" + destination + "\n"
									+ "订车数量：" + number)
					.setPositiveButton("创建",
							new android.content.DialogInterface.OnClickListener() {
								// The schedule timestamp is saved before bookTaxi runs, so it is
								// stored even when bookTaxi skips the request for lack of network
								// or a running task.
								public void onClick(DialogInterface dialog,
										int which) {
									// 保存新的预约时间戳
									String newTime = Long.toString(System
											.currentTimeMillis());
									SharePreferenceManager.setNewScheduleTime(
											OrderFeedbackActivity.this, newTime);
									bookTaxi();
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		// 未上车
		case R.id.no_aboard:
			// Closes the static OrderTimeActivity instance as well as this screen, so that
			// reference must be set when this button is pressed.
			OrderTimeActivity.orderTimeActivity.finish();
			finish();
			// 设置返回页面时固定效果
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
	}

	/**
	 * 订单反馈
	 * 
	 */
	private void getOrderFeedbackAsynTask() {
		// Ignores the tap when offline or while an earlier submission is still pending or running.
		if (checkNetWork()
				&& (mOrderFeedbackAsynTask == null || mOrderFeedbackAsynTask
						.getStatus().equals(AsyncTask.Status.FINISHED))) {
			mOrderFeedbackAsynTask = new OrderFeedbackAsynTask();
			mOrderFeedbackAsynTask.execute();
		}
	}

	/**
	 * 已经上车选择创建
	 * 
	 */
	private void bookTaxi() {
		if (checkNetWork()
				&& (mBookTaxiTask == null || mBookTaxiTask.getStatus().equals(
						AsyncTask.Status.FINISHED))) {
			mBookTaxiTask = new BookTaxiTask();
			mBookTaxiTask.execute();
		}
	}

	/**
	 * 订单提交反馈AsyncTask
	 * 
	 */
	private class OrderFeedbackAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(OrderFeedbackActivity.this, "正在提交，请稍候...", "");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Sends the order id, the fixed code "6" and the reason; onPostExecute treats only the
			// exact string "success" as success.
			return ApiManager.getInstance().OrderFeedbackNoCar(
					orderID, "6", feedbackInfo);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissprogressdialog();
			if (result != null && "success".equals(result)) {
				showToast("提交成功");
			} else {
				showToast(getResources().getString(R.string.net_error));
			}
		}
	}

	/**
	 * 已经上车点击创建后该用户再次向服务器请求订车
	 * 
	 */
	private class BookTaxiTask extends AsyncTask<Void, Void, Feed> {
		/**
		 * Built in doInBackground and written to the database on success, in the same '#' layout
		 * initData splits, with a time field appended.
		 */
		private String BookTaxiMessage;
		private final String TAG = null;

		@Override
		protected void onPreExecute() {
			OrderFeedbackActivity.this.showProgressDialog(
					OrderFeedbackActivity.this, "正在为您订车，请稍候...", "");
			super.onPreExecute();
		}

		@Override
		protected Feed doInBackground(Void... params) {
			// lon is placed before lat so that indices 4 and 5 match what initData reads back.
			BookTaxiMessage = mobile + "#" + finaladdress + "#" + destination
					+ "#" + number + "#" + lon + "#" + lat + "#"
					+ getSystemTime();
			return ApiManager.getInstance().bookTaxi(mobile,
					String.valueOf(lon), String.valueOf(lat), finaladdress,
					destination, "1", getSystemTime() + "", number,
					getSystemIMEI());
		}

		@Override
		protected void onPostExecute(Feed result) {
			// 关闭Dialog
			OrderFeedbackActivity.this.dismissprogressdialog();
			// A null feed or a null error object means a network error. An error whose code and
			// result are both set means a booking failure. Otherwise obj is read as a Result, and
			// any value other than "success" just closes the dialog without a message.
			if (result != null && result.getError() != null) {
				if (result.getError().code != null
						&& result.getError().result != null) {
					OrderFeedbackActivity.this.showToast("抱歉,订车失败...");
				} else if (result.getObj() != null) {
					Result r = (Result) result.getObj();
					if (r.result.equals("success")) {
						DatabaseManager db = new DatabaseManager(
								OrderFeedbackActivity.this
										.getApplicationContext());
						// The new order is stored with its initial status text and flag "0".
						db.insert_record(r.orderid, BookTaxiMessage, "正在找车", "0");
						Log.i(TAG, "订车编号:" + r.orderid);
						Intent intent = new Intent(OrderFeedbackActivity.this,
								CrossingInfoService.class);
						// The service receives the new order id and the booktaxifign flag set to
						// true.
						intent.putExtra("orderid", r.orderid);
						intent.putExtra("booktaxifign", true);
						OrderFeedbackActivity.this.startService(intent);

						SimpleDateFormat formatter = new SimpleDateFormat(
								"HH:mm:ss");
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy年MM月dd日 HH时mm分ss秒");
						Date data = new Date(System.currentTimeMillis());
						String str_system = formatter.format(data);
						String str_time = format.format(data);
						// Stored as id#time%full date plus message, e.g. order 42 booked at
						// 09:05:07 gives "42#09:05:07%…" followed by the formatted date and
						// notice.
						SharePreferenceManager.setOrderTime(
								OrderFeedbackActivity.this, r.orderid + "#"
										+ str_system + "%" + str_time
										+ " 系统已接受您的订单，正在向车台提交...");
						Intent intent3 = new Intent(OrderFeedbackActivity.this,
								OrderTimeActivity.class);
						OrderFeedbackActivity.this.startActivity(intent3);
						OrderFeedbackActivity.this.overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);

						LayoutInflater inflater = LayoutInflater
								.from(OrderFeedbackActivity.this);
						View view = inflater.inflate(R.layout.my_toast,
								(ViewGroup) OrderFeedbackActivity.this
										.findViewById(R.id.toast_layout_root));
						LinearLayout linearLayout = (LinearLayout) view
								.findViewById(R.id.toast_layout_root);
						// Alpha 200 of 255 makes the custom toast background partly transparent.
						linearLayout.getBackground().setAlpha(200);
						TextView textView = (TextView) view
								.findViewById(R.id.my_textview);
						SpannableString ss = new SpannableString("您的订车信息已发送，请注意电话和短信通知");
						textView.setText(ss);
						Toast toast = new Toast(OrderFeedbackActivity.this);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setView(view);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Finishing after OrderTimeActivity has started means Back does not return
						// to this screen.
						finish();
						OrderFeedbackActivity.this.overridePendingTransition(
								R.anim.in_from_left, R.anim.out_to_right);
					}
				}
			} else {
				OrderFeedbackActivity.this
						.showToast(getResources().getString(R.string.net_error));
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-out animation, and the event is still passed to the
		// superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 关闭当前的activity
			finish();
			// 设置返回页面时固定效果
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onPageStart/onPageEnd pair with onResume/onPause so page name and session time are
		// tracked together.
		MobclickAgent.onPageStart("订车反馈"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("订车反馈");
		MobclickAgent.onPause(this);
	}
}
