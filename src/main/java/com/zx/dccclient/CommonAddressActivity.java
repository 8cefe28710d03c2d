/*
 * Lets the user view and edit up to three saved booking addresses, each held as an address, name,
 * latitude and longitude in one group of TextViews. On creation a background task fetches the
 * saved list for the device IMEI and parses it into the slots. Tapping a slot's add view opens
 * ManualPoiActivity with a slot code, and onActivityResult writes the returned place into that
 * slot. Submit joins every slot with a non-blank name into one '#'-separated string and sends it
 * with the IMEI in a second background task. Analytics page tracking is started in onResume and
 * ended in onPause.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.model.BookData;

public class CommonAddressActivity extends BaseActivity implements View.OnClickListener {
	
	private Button submit;
	private Button btnBack;
    
	/**
	 * The add_iv views are the tap targets that open the place picker for each slot; the add_tv
	 * views are hidden once a slot holds an address, and nothing in this class makes them visible
	 * again.
	 */
	private TextView add_iv1,add_iv2,add_iv3;
	private TextView add_tv1,add_tv2,add_tv3;
	/**
	 * These TextViews are the only store of each slot's data: loading and picking write into them,
	 * and the submit task reads them back, so a slot counts as filled only when its name text is
	 * non-blank.
	 */
	private TextView address1,address2,address3;
	private TextView lat1,lon1,lat2,lon2,lat3,lon3;
	private TextView name1,name2,name3;
	
    /**
     * At most one instance of each task runs at a time; the Get methods create a fresh one only
     * when none exists or the last has finished, since an AsyncTask instance can execute only
     * once.
     */
    private CommonAddressAsyncTask commonAddressAsyncTask;
    private SubmitCommonAddressAsyncTask submitCommonAddressAsyncTask;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_address);
		initView();
		initData();
	}
	
	private void initView() {
		address1 = (TextView)findViewById(R.id.address1);
		address2 = (TextView)findViewById(R.id.address2);
		address3 = (TextView)findViewById(R.id.address3);
		name1 = (TextView)findViewById(R.id.name1);
		name2 = (TextView)findViewById(R.id.name2);
		name3 = (TextView)findViewById(R.id.name3);
		lat1 = (TextView)findViewById(R.id.lat1);
		lat2 = (TextView)findViewById(R.id.lat2);
		lat3 = (TextView)findViewById(R.id.lat3);
		lon1 = (TextView)findViewById(R.id.lon1);
		lon2 = (TextView)findViewById(R.id.lon2);
		lon3 = (TextView)findViewById(R.id.lon3);
		add_tv1 = (TextView)findViewById(R.id.add_tv1);
		add_tv2 = (TextView)findViewById(R.id.add_tv2);
		add_tv3 = (TextView)findViewById(R.id.add_tv3);
		add_iv1 = (TextView)findViewById(R.id.add_iv1);
		add_iv2 = (TextView)findViewById(R.id.add_iv2);
		add_iv3 = (TextView)findViewById(R.id.add_iv3);
		
		submit = (Button)findViewById(R.id.verify_submit);
		btnBack = (Button)findViewById(R.id.btn_checkticket_back);
		
		submit.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		add_iv1.setOnClickListener(this);
		add_iv2.setOnClickListener(this);
		add_iv3.setOnClickListener(this);
	}
	private void initData() {
		GetCommonAddress();
	
	}
	
	@Override
	public void onClick(View v) {
		// The slot cases only fill in this Intent and break to the shared startActivityForResult
		// call below; the back and submit cases return early so no activity is launched.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.add_iv1:
			// The slot code is read back from the result extras in onActivityResult, which is how
			// the returned place finds its slot.
			intent.putExtra("address_code", "1");
			intent.setClass(this, ManualPoiActivity.class);
			break;
		case R.id.add_iv2:
			intent.putExtra("address_code", "2");
			intent.setClass(this, ManualPoiActivity.class);
			break;
		case R.id.add_iv3:
			intent.putExtra("address_code", "3");
			intent.setClass(this, ManualPoiActivity.class);
			break;
		case R.id.btn_checkticket_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return;
		case R.id.verify_submit:
			// Submission is refused only when all three names are blank; one filled slot is
			// enough.
			if (
					"".equals(name1.getText().toString().trim())&&
					"".equals(name2.getText().toString().trim())&&
					"".equals(name3.getText().toString().trim())
					) {
				showToast("地址不能为空");
			}else {
				GetSubmitCommonAddress();
			}
			return;
		}
		// Every slot uses request code 0, so onActivityResult ignores requestCode and relies on
		// the returned address_code instead.
		startActivityForResult(intent,0);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, as when the picker finishes without setting a result, leaves every slot
		// unchanged; missing lat or lon extras read as 0.0, and an address_code other than 1 to 3
		// matches no branch.
		if (data != null) {
			Bundle bundle = data.getExtras();
			String addresscode = bundle.getString("address_code");
			String address = bundle.getString("address");
			String name = bundle.getString("name");
			double lat = bundle.getDouble("lat");
			double lon = bundle.getDouble("lon");
			if("1".equals(addresscode)){
				add_tv1.setVisibility(View.GONE);
				address1.setText(address);
				name1.setText(name);
				lat1.setText(Double.toString(lat));
				lon1.setText(Double.toString(lon));
			}else if("2".equals(addresscode)){
				add_tv2.setVisibility(View.GONE);
				address2.setText(address);
				name2.setText(name);
				lat2.setText(Double.toString(lat));
				lon2.setText(Double.toString(lon));
			}else if("3".equals(addresscode)){
				add_tv3.setVisibility(View.GONE);
				address3.setText(address);
				name3.setText(name);
				lat3.setText(Double.toString(lat));
				lon3.setText(Double.toString(lon));
			}
		}
	}
	
	
	
	private void GetSubmitCommonAddress(){
		if (checkNetWork()) {
			// While a previous submit task is pending or running, further taps are dropped rather
			// than queued, and nothing happens at all when checkNetWork() returns false.
			if (submitCommonAddressAsyncTask == null|| submitCommonAddressAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
				submitCommonAddressAsyncTask = new SubmitCommonAddressAsyncTask();
				submitCommonAddressAsyncTask.execute();
			}
		}
	}
	
	private void GetCommonAddress(){
		if (checkNetWork()) {
			if (commonAddressAsyncTask == null|| commonAddressAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
				commonAddressAsyncTask = new CommonAddressAsyncTask();
				commonAddressAsyncTask.execute();
			}
		}
	}
	
	
	private class CommonAddressAsyncTask extends AsyncTask<Void,Void,BookData>{
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(CommonAddressActivity.this, "正在获取常用地址，请稍候...", "");
			super.onPreExecute();
		}

		@Override
		protected BookData doInBackground(Void... param) {
			// The code value 4 is passed as-is alongside the device IMEI.
			String verifcode = "4";
			return ApiManager.getInstance().GetMobilePhoneAndAddressByIMEI(getSystemIMEI(), verifcode);
		}
		
		@Override
		protected void onPostExecute(BookData result) {
			dismissprogressdialog();
			// A null result is treated as a network failure and only shows the error toast.
			if (result != null ) {
				// Entries are stored as "#address:name:lat:lon", one per saved address
				String[] addresss = result.address.split("#");
				// Each entry starts with '#', so split yields an empty first element and the entry
				// count is length minus one: "#a:b:1.0:2.0" splits into two parts, giving
				// resultsize 1 and filling slot 1 only. An empty address string yields resultsize
				// 0, and more than three entries match no branch, so in both cases no slot is
				// filled.
				int resultsize = addresss.length - 1;
				if(resultsize == 1){
					String[] addStrings1 = addresss[1].split(":");
					add_tv1.setVisibility(View.GONE);
					address1.setText(addStrings1[0]);
					name1.setText(addStrings1[1]);
					lat1.setText(addStrings1[2]);
					lon1.setText(addStrings1[3]);
				}else if (resultsize == 2) {
					add_tv1.setVisibility(View.GONE);
					add_tv2.setVisibility(View.GONE);
					String[] addStrings1 = addresss[1].split(":");
					address1.setText(addStrings1[0]);
					name1.setText(addStrings1[1]);
					lat1.setText(addStrings1[2]);
					lon1.setText(addStrings1[3]);
					String[] addStrings2 = addresss[2].split(":");
					address2.setText(addStrings2[0]);
					name2.setText(addStrings2[1]);
					lat2.setText(addStrings2[2]);
					lon2.setText(addStrings2[3]);
				}else if (resultsize == 3) {
					add_tv1.setVisibility(View.GONE);
					add_tv2.setVisibility(View.GONE);
					add_tv3.setVisibility(View.GONE);
					String[] addStrings1 = addresss[1].split(":");
					address1.setText(addStrings1[0]);
					name1.setText(addStrings1[1]);
					lat1.setText(addStrings1[2]);
					lon1.setText(addStrings1[3]);
					String[] addStrings2 = addresss[2].split(":");
					address2.setText(addStrings2[0]);
					name2.setText(addStrings2[1]);
					lat2.setText(addStrings2[2]);
					lon2.setText(addStrings2[3]);
					String[] addStrings3 = addresss[3].split(":");
					address3.setText(addStrings3[0]);
					name3.setText(addStrings3[1]);
					lat3.setText(addStrings3[2]);
					lon3.setText(addStrings3[3]);
				}
			}else {
				showToast(getResources().getString(R.string.net_error));
			}
			super.onPostExecute(result);
		}
	}
	
	
	private class SubmitCommonAddressAsyncTask extends AsyncTask<Void,Void,String>{

		@Override
		protected void onPreExecute() {
			showProgressDialog(CommonAddressActivity.this, "正在提交数据，请稍候...", "");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... param) {
			// Slots are written in order 1 to 3 and blank ones are skipped, so positions are
			// compacted: if only slot 2 is filled the string is "#addr2:name2:lat2:lon2", and the
			// next load places it in slot 1.
			StringBuffer sbAddress = new StringBuffer();
			if (!"".equals(name1.getText().toString().trim())) {
				sbAddress.append("#");
				sbAddress.append(address1.getText().toString().trim() + ":");
				sbAddress.append(name1.getText().toString().trim() + ":");
				sbAddress.append(lat1.getText().toString().trim() + ":");
				sbAddress.append(lon1.getText().toString().trim());
			}
			if (!"".equals(name2.getText().toString().trim())) {
				sbAddress.append("#");
				sbAddress.append(address2.getText().toString().trim() + ":");
				sbAddress.append(name2.getText().toString().trim() + ":");
				sbAddress.append(lat2.getText().toString().trim() + ":");
				sbAddress.append(lon2.getText().toString().trim());
			}
			if (!"".equals(name3.getText().toString().trim())) {
				sbAddress.append("#");
				sbAddress.append(address3.getText().toString().trim() + ":");
				sbAddress.append(name3.getText().toString().trim() + ":");
				sbAddress.append(lat3.getText().toString().trim() + ":");
				sbAddress.append(lon3.getText().toString().trim());
			}
			return ApiManager.getInstance().CommonAddressBinding(getSystemIMEI(), sbAddress.toString());
		}
		
		@Override
		protected void onPostExecute(String result) {
			dismissprogressdialog();
			// An empty reply shows the network error toast; a null or unrecognised reply passes
			// this check but matches neither "success" nor "fail", so no toast is shown.
			if (!"".equals(result)) {
				if ("success".equals(result)) {
					showToast("提交成功");
				}
				if ("fail".equals(result)) {
					showToast("提交失败");
				}
			}else {
				showToast(getResources().getString(R.string.net_error));
			}
			super.onPostExecute(result);
		}

	
	}
	
	@Override
	protected void onDestroy() {
		// Cancelled tasks get onCancelled instead of onPostExecute, so neither task touches the
		// dialog or views after destruction; nulling the fields drops the references.
		if (submitCommonAddressAsyncTask != null) {
			submitCommonAddressAsyncTask.cancel(true);
			submitCommonAddressAsyncTask = null;
		}
		if (commonAddressAsyncTask != null) {
			commonAddressAsyncTask.cancel(true);
			commonAddressAsyncTask = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same slide animation as the on-screen back button, and the event
		// is still passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name given here must match the one passed to onPageEnd in onPause so the
		// analytics pair the two calls.
		MobclickAgent.onPageStart("常用订车地址设置");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("常用订车地址设置");
		MobclickAgent.onPause(this);
	}
}
