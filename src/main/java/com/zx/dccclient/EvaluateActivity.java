/*
 * Lets the user rate a vehicle taken from the application's Location object. At startup a task
 * loads the complaint items for the vehicle's trade, stores them in list and opens a multi-choice
 * dialog. The dialog's confirm button writes the chosen texts into tv_item and their ids into
 * complaint_id. Submitting is refused while complaint_id is empty. Otherwise a second task sends
 * the vehicle id, trade, ids and typed text, and a "success" reply shows thanks and closes the
 * screen after one second. Both tasks are cancelled in onDestroy, and onResume/onPause report the
 * page to MobclickAgent.
 */
package com.zx.dccclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.model.CarAuthenticate;
import com.zx.dccclient.model.Complaint;

import java.util.List;

public class EvaluateActivity extends BaseActivity {

	private CarAuthenticate ca;
	private Button btn_right;
	private TextView tv_item, tv_brandnumber;
	private EditText et_complaint;

	private List<Complaint> list;

	/**
	 * Holds comma-terminated ids, for example "3,7,". An empty string means no item is selected,
	 * and the submit button checks for exactly that.
	 */
	private String complaint_id = "";

	private final String TAG = EvaluateActivity.class.getName();

	private ComplaintAsyncTask mComplaintAsyncTask;

	private VehicleEvaluationAsyncTask mVehicleEvaluationAsyncTask;

	/**
	 * One flag per list item. The array is rebuilt each time the dialog opens, toggled by item
	 * taps and read when the user confirms.
	 */
	private boolean[] isClick;// 监测按下的是哪一个item

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		// initData must run first, because initView reads ca.brandnumber and ca is set in
		// initData.
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mComplaintAsyncTask != null) {
			mComplaintAsyncTask.cancel(true);
			mComplaintAsyncTask = null;
		}

		if (mVehicleEvaluationAsyncTask != null) {
			mVehicleEvaluationAsyncTask.cancel(true);
			mVehicleEvaluationAsyncTask = null;
		}
	}

	private void initData() {
		Location location = (Location) this.getApplication();
		ca = location.getCa();

		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the list already loaded. Otherwise it reloads, and a successful load
				// opens the dialog itself.
				if (list != null && list.size() > 0) {
					showAlertDialog_Complaint();
				} else {
					getComplaintEvaluation();
				}

			}
		});

		getComplaintEvaluation();
	}

	private void initView() {

		tv_item = (TextView) findViewById(R.id.tv_item);
		tv_brandnumber = (TextView) findViewById(R.id.tv_brandnumber);
		tv_brandnumber.setText(ca.brandnumber);
		et_complaint = (EditText) findViewById(R.id.et_complaint);

		Button btn = (Button) findViewById(R.id.btn_valuationcontent);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("".equals(complaint_id)) {
					showToast("请先选择车辆评价项");
				} else {
					getVehicleEvaluation();
				}

			}
		});

	}

	// 获得车辆评分列表
	private void getComplaintEvaluation() {
		if (checkNetWork()) {
			if (mComplaintAsyncTask == null
					|| mComplaintAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				mComplaintAsyncTask = new ComplaintAsyncTask();
				mComplaintAsyncTask.execute();
			}
		}
	}

	// 上传评分内容
	private void getVehicleEvaluation() {
		if (checkNetWork()) {
			if (mVehicleEvaluationAsyncTask == null
					|| mVehicleEvaluationAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				mVehicleEvaluationAsyncTask = new VehicleEvaluationAsyncTask();
				mVehicleEvaluationAsyncTask.execute();
			}
		}
	}

	private void showAlertDialog_Complaint() {
		final String[] items = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			items[i] = list.get(i).content;
		}

		// A fresh array matches the new ListView, which starts with nothing checked. Earlier picks
		// are therefore not pre-selected.
		isClick = new boolean[list.size()];
		LayoutInflater factory = LayoutInflater
				.from(getApplicationContext());
		View view = factory.inflate(R.layout.activity_listview, null);
		ListView lv = (ListView) view.findViewById(R.id.listView);
		lv.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_list_item_multiple_choice, items));
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each tap flips the flag in step with the ListView's own multiple-choice check
				// state, so the two stay equal.
				if (isClick[position]) {
					isClick[position] = false;
				} else {
					isClick[position] = true;
				}
			}

		});

		new AlertDialog.Builder(this).setTitle("评价列表").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						String result = "";
						// Reset so the ids reflect only this confirmation. Example: items 0 and 2
						// are checked with ids 3 and 7, giving "3,7," and two bullet lines.
						// Confirming with nothing checked leaves complaint_id empty, which blocks
						// submission.
						complaint_id = "";
						for (int i = 0; i < isClick.length; i++) {
							if (isClick[i]) {
								result += "●" + list.get(i).content + "\n";
								complaint_id += list.get(i).id + ",";
							}
						}
						tv_item.setText(result);
					}

				}).setNegativeButton("取消", null).show();
	}

	private class ComplaintAsyncTask extends
			AsyncTask<Void, Void, List<Complaint>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks further taps on btn_right while the list loads. onPostExecute re-enables it
			// whether or not the load succeeded.
			btn_right.setClickable(false);
			showProgressDialog(EvaluateActivity.this, "正在加载评价列表，请稍候...", "");
		}

		@Override
		protected List<Complaint> doInBackground(Void... params) {
			return ApiManager.getInstance().getComplaintList(ca.trade);
		}

		@Override
		protected void onPostExecute(List<Complaint> result) {
			super.onPostExecute(result);
			dismissprogressdialog();
			btn_right.setClickable(true);
			if (result != null) {
				// The loaded list is kept so later taps on btn_right reopen the dialog without
				// another request.
				list = result;
				showAlertDialog_Complaint();
			} else {
				showToast(getResources().getString(R.string.net_error));
			}
		}

	}

	private class VehicleEvaluationAsyncTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(EvaluateActivity.this, "正在提交车辆评价内容，请稍候...",
					"");
		}

		@Override
		protected String doInBackground(Void... params) {
			// Sends the comma-terminated ids built in the dialog and the trimmed comment text.
			return ApiManager.getInstance().getVehicleEvaluation(ca.id, ca.trade,
					complaint_id, et_complaint.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissprogressdialog();
			if ("success".equals(result)) {
				showToast("该车辆评价内容上传成功！感谢您的本次评价");
				// Finishing one second later keeps the screen open while the success toast is
				// shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			} else {
				showToast(getResources().getString(R.string.net_error));
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("公交评价"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公交评价");
		MobclickAgent.onPause(this);
	}

}
