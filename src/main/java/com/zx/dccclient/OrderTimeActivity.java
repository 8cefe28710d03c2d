/*
 * Shows an order's status timeline by re-reading a '#'-separated record from shared preferences
 * every five seconds and listing each entry. initData takes the order id from the record's first
 * field and starts the handler loop. getOrderResult rebuilds the shared data list that the adapter
 * reads, and remembers the last dispatched taxi code. The boarding and tracking buttons act only
 * once that code and the order id are non-empty: one posts feedback through an AsyncTask, another
 * opens a feedback screen, and the third opens tracking. onDestroy cancels the task and stops the
 * polling loop.
 */
package com.zx.dccclient;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.manager.SharePreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderTimeActivity extends BaseActivity implements View.OnClickListener{
	private List<Map<String,Object>> data;
	
	private ListView ordertimelist;
	private myOrderTimeAdapter adapter;
	/**
	 * Points at the running instance once initData has run.
	 */
	public static OrderTimeActivity orderTimeActivity;
	private String orderResult;
	private final int TIMER_ORDER = 100;
	private Button btn_checkticket_back;
	private Button taxi_track;
	private Button already_aboard;
	private Button no_aboard;
	/**
	 * Stays empty until getOrderResult sees an entry with a "--" part, and the button handlers
	 * test for "" to decide whether a vehicle has been assigned.
	 */
	private String taxicode = "";
	private String order_id = "";
	private OrderFeedbackAsynTask mOrderFeedbackAsynTask;
	
	/**
	 * Each TIMER_ORDER message refreshes the list and then re-posts itself 5000 ms later, so
	 * polling continues until onDestroy removes the pending message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (TIMER_ORDER == msg.what) {
				getOrderResult();
				handler.sendEmptyMessageDelayed(TIMER_ORDER, 5000);
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordertime);
		initView();
		initData();
	}
	private void initView() {
		taxi_track = (Button) findViewById(R.id.taxi_track);
		
		ordertimelist = (ListView) findViewById(R.id.ordertimelist);
		// Always-scroll transcript mode keeps the newest status entry in view as rows are added.
		ordertimelist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		
		taxi_track.setOnClickListener(this);
		btn_checkticket_back=(Button) findViewById(R.id.btn_checkticket_back);
		btn_checkticket_back.setOnClickListener(this);
		
		already_aboard = (Button) findViewById(R.id.already_aboard);
		already_aboard.setOnClickListener(this);
		no_aboard = (Button) findViewById(R.id.no_aboard);
		no_aboard.setOnClickListener(this);
	}
	
	private void initData() {
		orderTimeActivity = this;
		String order = SharePreferenceManager.getOrderTime(this);
		System.out.println(order);
		// With an empty record order_id stays "", which blocks both feedback buttons. Otherwise it
		// is the text before the first '#', so "42#a%b" gives "42".
		if (!"".equals(order)) {
			order_id = order.split("#")[0];
		}
		data = new ArrayList<Map<String,Object>>();
		orderResult = SharePreferenceManager.getOrderTime(this);
		adapter = new myOrderTimeAdapter(getApplicationContext(), data);
		ordertimelist.setAdapter(adapter);
		// Runs the first refresh at once instead of waiting five seconds.
		handler.sendEmptyMessage(TIMER_ORDER);
	}
	private void getOrderResult() {
		data.clear();
		orderResult = SharePreferenceManager.getOrderTime(this);
		// Index 0 holds the order id, so entries start at 1. For "42#t1%s1#t2%s2--C7" the rows are
		// (t1, s1) and (t2, s2), and taxicode becomes "C7".
		String OrderResult[] = orderResult.split("#");
		for (int i = 1; i < OrderResult.length; i++) {
			String orderResult = OrderResult[i];
			String result[] = orderResult.split("%");
			// Each entry needs a '%' followed by text, or result[1] throws. Only the part before
			// "--" is shown as the status.
			String result2[] = result[1].split("--");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("time", result[0]);
			map.put("status", result2[0]);
			// taxicode is never cleared here, so it keeps the value from the last entry that
			// carried one.
			if (result2.length > 1) {
				taxicode = result2[1].trim();
			}
			data.add(map);
		}
		// The adapter reads the same data list, so notifying it is enough to redraw.
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * getCount, getItem and getView all read the enclosing activity's data field, not a copy.
	 */
	public class myOrderTimeAdapter extends BaseAdapter {
		private Context mContext = null;

		private Map<String, ViewHolder> views = null;

		public myOrderTimeAdapter(Context context, List<Map<String, Object>> data) {
			mContext = context;
			views = new HashMap<String, ViewHolder>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		protected class ViewHolder {
			protected TextView order_time,order_status,order_image;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = data.get(position);
			ViewHolder viewHolder = null;
			if (convertView==null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.ordertime_item, null);
				viewHolder = new ViewHolder();
				viewHolder.order_time = (TextView) convertView.findViewById(R.id.order_time);
				viewHolder.order_status = (TextView) convertView.findViewById(R.id.order_status);
				viewHolder.order_image=(TextView) convertView.findViewById(R.id.order_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Resets the image and text colour on every call because recycled rows would otherwise
			// keep the white text and end image from a previous row.
			viewHolder.order_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.ta_ddcx_mid));
			viewHolder.order_status.setTextColor(getResources().getColor(R.color.black));
			viewHolder.order_time.setText(map.get("time").toString().trim());
			viewHolder.order_status.setText(map.get("status").toString().trim());
			
			// Status text containing "..." gets the normal background. Text containing 完成 gets the
			// success style. Any other status gets the failure style.
			if (map.get("status").toString().trim().contains("...")) {
				viewHolder.order_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.ta_ddcx_mesbg_normal));
			}else if(map.get("status").toString().trim().contains("完成")){
				viewHolder.order_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.ta_ddcx_mesbg_succe));
				viewHolder.order_status.setTextColor(getResources().getColor(R.color.white));
				viewHolder.order_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.ta_ddcx_end));
				
			}else{
				viewHolder.order_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.ta_ddcx_mesbg_fai));
				viewHolder.order_status.setTextColor(getResources().getColor(R.color.white));
				viewHolder.order_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.ta_ddcx_end));
			}
			
			return convertView;
		}

	}
	@Override
	protected void onDestroy() {
			super.onDestroy();
			if (mOrderFeedbackAsynTask != null) {
				mOrderFeedbackAsynTask.cancel(true);
				mOrderFeedbackAsynTask = null;
			}
		// Removing the pending message ends the self-rescheduling loop, so no refresh runs after
		// destruction.
		handler.removeMessages(TIMER_ORDER);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("订单跟踪");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单跟踪");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_checkticket_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.already_aboard:
			// Feedback needs both an assigned vehicle and a known order id, and each missing one
			// gets its own toast.
			if (!"".equals(taxicode)) {
				if (!"".equals(order_id)) {
					getOrderFeedbackAsynTask();
				} else {
					showToast("您未订车");
				}
			} else {
				showToast("系统还未有车辆派送，无法提交");
			}
			break;
		case R.id.no_aboard:
			if (!"".equals(taxicode)) {
				if (!"".equals(order_id)) {
					intent.setClass(this, OrderFeedbackActivity.class);
					intent.putExtra("order_id", order_id);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				} else {
					showToast("您未订车");
				}
			} else {
				showToast("系统还未有车辆派送，无法提交");
			}
			break;
		case R.id.taxi_track:
			long OrderFinishTime = SharePreferenceManager.getOrderFinishTime(this);
			if (!"".equals(taxicode)) {
				// 10*60*1000 is 600000 ms, so tracking is refused once more than ten minutes have
				// passed since the stored finish time.
				if ((System.currentTimeMillis() - OrderFinishTime) > 10*60*1000) {
					showToast("距离订单完成已超过10分钟，无法追踪");
				}else {
					// CarTracingActivity receives the taxi code parsed from the latest entry.
					intent.putExtra("code", taxicode);
					intent.setClass(this, CarTracingActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			} else {
				showToast("系统未有车辆派送，暂时无法定位");
			}
			break;
		default:
			break;
		}
	}
	private void getOrderFeedbackAsynTask() {
		if (checkNetWork()) {
			// Starts a new task only when none exists or the last one has finished, so repeated
			// taps while a request is in flight do nothing.
			if (mOrderFeedbackAsynTask == null|| mOrderFeedbackAsynTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
				mOrderFeedbackAsynTask = new OrderFeedbackAsynTask();
				mOrderFeedbackAsynTask.execute();
			}
		}
	}
	private class OrderFeedbackAsynTask extends AsyncTask<Void, Void, String> {
		protected void onPreExecute() {
			showProgressDialog(OrderTimeActivity.this,"正在提交，请稍候...","");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread and returns the raw response string for onPostExecute.
			return ApiManager.getInstance().OrderFeedback(order_id, "3");
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissprogressdialog();
			// Only the exact string "success" counts as accepted. Null or any other reply shows
			// the network error text.
			if (result != null && "success".equals(result)) {
				showToast("提交成功");
			} else{
				showToast(getResources().getString(R.string.net_error));
			}
		}
	}
	
	/**
	 * 物理键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key closes the screen with the same slide-out animation as the back button, and
		// the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			
		}
		return super.onKeyDown(keyCode, event);

	}
	
}
