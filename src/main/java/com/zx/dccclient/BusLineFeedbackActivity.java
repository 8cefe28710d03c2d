/*
 * Collects a correction to bus data from the user and submits it in the background. Two radio
 * buttons choose the mode. A name correction sends the wrong and the new name with type "1". A
 * location correction sends a name plus coordinates picked on the map screen, with type "2". Those
 * coordinates come back through onActivityResult into two text views that the submit handler reads
 * later, and one AsyncTask held in a field carries the upload.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;

/**
 * 公交线路纠错反馈界面
 * 
 */
public class BusLineFeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	private RadioButton busline_name_error;
	private RadioButton busline_location_error;
	private EditText error_name1;
	private EditText new_name;
	private EditText error_name2;
	private TextView map_bt;
	private Button submit_error;
	private LinearLayout latlon_ll;
	private TextView tv_lat;
	private TextView tv_lon;
	/**
	 * The submit handler sets these four fields just before starting the task, and doInBackground
	 * reads them, so they must be assigned before execute.
	 */
	private String errorname;
	private String newname;
	private String lat;
	private String lon;
	/**
	 * A new task starts only when this is null or finished, so repeated taps cannot send
	 * overlapping submissions.
	 */
	private BusErrorInfoFeedbackAsynTask mBusErrorInfoFeedbackAsynTask;
	private ImageView delete_et;
	private ImageView delete_et2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buslinefeedback);
		initView();
		initData();
	}

	private void initView() {
		delete_et = (ImageView) findViewById(R.id.delete_et);
		delete_et2 = (ImageView) findViewById(R.id.delete_et2);
		delete_et.setOnClickListener(this);
		delete_et2.setOnClickListener(this);
		
		
		latlon_ll = (LinearLayout) findViewById(R.id.latlon_ll);
		busline_name_error = (RadioButton) findViewById(R.id.busline_name_error);
		busline_location_error = (RadioButton) findViewById(R.id.busline_location_error);
		error_name1 = (EditText) findViewById(R.id.error_name1);
		error_name1.addTextChangedListener(textWatcher);
		new_name = (EditText) findViewById(R.id.new_name);
		new_name.addTextChangedListener(textWatcher2);
		error_name2 = (EditText) findViewById(R.id.error_name2);
		map_bt = (TextView) findViewById(R.id.map_bt);
		submit_error = (Button) findViewById(R.id.submit_error);
		tv_lat = (TextView) findViewById(R.id.tv_lat);
		tv_lon = (TextView) findViewById(R.id.tv_lon);

		map_bt.setOnClickListener(this);
		submit_error.setOnClickListener(this);
	}

	private void initData() {

	}
	/**
	 * Shows the clear icon for error_name1 only while its trimmed text is non-empty, so text of
	 * only spaces keeps the icon hidden.
	 */
	TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void afterTextChanged(Editable s) {
            
            if("".equals(error_name1.getText().toString().trim())){
            	delete_et.setVisibility(View.GONE);
            }else{
            	delete_et.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Does the same as textWatcher, but for new_name and its clear icon delete_et2.
     */
    TextWatcher textWatcher2 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void afterTextChanged(Editable s) {
            
            if("".equals(new_name.getText().toString().trim())){
            	delete_et2.setVisibility(View.GONE);
            }else{
            	delete_et2.setVisibility(View.VISIBLE);
            }
        }
    };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_et:
			error_name1.setText("");
			break;
		case R.id.delete_et2:
			new_name.setText("");
			break;
		case R.id.map_bt:
			// 地图选点
			Intent intent = new Intent();
			intent.setClass(this, MapPoiActivity.class);
			// The request code is 0, and onActivityResult checks neither it nor the result code,
			// so any returned non-null data is treated as a map pick.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.submit_error:
			if (busline_name_error.isChecked()) {
				//纠错
				errorname = error_name1.getText().toString().trim();
				newname=new_name.getText().toString().trim();
				// Both names must be non-blank after trimming, or nothing is sent.
				if ("".equals(errorname)||"".equals(newname)) {
					showToast("纠错地址不能为空");
				} else {
					getBusErrorInfoFeedbackAsynTask("1");//名称纠错为1判断
				}
			} else if (busline_location_error.isChecked()) {
				errorname = error_name2.getText().toString().trim();
				// The coordinates are read back from the text views, so blank text here blocks
				// submission until a point has been picked.
				lat = tv_lat.getText().toString().trim();
				lon = tv_lon.getText().toString().trim();
				if("".equals(errorname)||"".equals(lat)||"".equals(lon)){
					showToast("请使用地图选点获取该站点正确经纬度");
				}else{
					getBusErrorInfoFeedbackAsynTask("2"); // 位置纠错为2判断
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data means the map screen returned nothing, and the shown coordinates then stay as
		// they were.
		if (data != null) {
			Bundle bundle = data.getExtras();
			// Bundle.getDouble yields 0.0 for a missing key, which would display as "0.0".
			double lat = bundle.getDouble("lat");
			double lon = bundle.getDouble("lon");
			// Appending a double gives its Java string form, for example 31.2 becomes "31.2".
			tv_lat.setText(new StringBuilder().append(lat).toString());
			tv_lon.setText(new StringBuilder().append(lon).toString());
			latlon_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The type string picks which ApiManager call runs, and the call's returned string decides the
	 * toast.
	 */
	private class BusErrorInfoFeedbackAsynTask extends
			AsyncTask<Void, Void, String> {
		private String type;
		public BusErrorInfoFeedbackAsynTask(String type) {
			this.type = type;
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog(BusLineFeedbackActivity.this, "正在提交，请稍候...",
					"");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// A type other than "1" or "2" leaves this empty, which onPostExecute reports as a
			// network error.
			String result = "";
			if("1".equals(type)){
				result = ApiManager.getInstance().BusErrorNameInfoFeedback(getSystemIMEI(),
						errorname, newname,type);
			}else if("2".equals(type)){
				// Note that lon is passed before lat in this call.
				result = ApiManager.getInstance().BusErrorLatLonInfoFeedback(getSystemIMEI(),
						errorname, lon,lat,type);	
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissprogressdialog();
			// Only the exact string "success" counts as success; null or any other reply shows the
			// net_error text.
			if (result != null && "success".equals(result)) {
				showToast("提交成功");
			} else {
				showToast(getResources()
						.getString(R.string.net_error));
			}
		}

	}

	/**
	 * If checkNetWork fails or a task is still pending or running, the request is dropped without
	 * a message. A fresh instance is built each time because an AsyncTask can execute only once.
	 */
	private void getBusErrorInfoFeedbackAsynTask(String type) {
		if (checkNetWork()) {
			if (mBusErrorInfoFeedbackAsynTask == null
					|| mBusErrorInfoFeedbackAsynTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				mBusErrorInfoFeedbackAsynTask = new BusErrorInfoFeedbackAsynTask(
						type);
				mBusErrorInfoFeedbackAsynTask.execute();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the reverse slide animation and still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 页面统计
	@Override
	protected void onResume() {
		super.onResume();
		// This page name must match the one given to onPageEnd in onPause for the statistics to
		// pair up.
		MobclickAgent.onPageStart("公交纠错反馈");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公交纠错反馈");
		MobclickAgent.onPause(this);
	}
}
