/*
 * Shows the device's vehicle recognition history. On creation it checks the network and starts one
 * background request keyed by the device IMEI. It turns each returned log into a map of four text
 * fields and binds the whole list to the ListView through a SimpleAdapter. A progress dialog
 * covers the request, the placeholder car image is hidden once any row exists, and the task is
 * cancelled on destroy.
 */
package com.zx.dccclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.model.MyCarLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 车辆识别记录界面
 */
public class CarDiscriminateListActivity extends BaseActivity {
	
	private ListView lvCarDiscriminatList;//识别记录列表控件
	
	private SimpleAdapter simpleAdapter=null;//简单的适配器
	
	private ImageView car_image;//小车图
	
	/**
	 * Rows for the adapter: each map uses the keys number, company, type and time, which must
	 * match the from-array given to the SimpleAdapter. The list is only appended to, so a second
	 * load would add its rows after the first ones.
	 */
	private List<Map<String,String>> myCarLogs;//存放车辆日志信息data
	
	private Button btn_checkticket_back;//返回按钮
	
	private final int GETMYCARLOGASYNCTASK_ID=1;// 获取车辆识别记录
	
	private GetMyCarLogAsyncTask mGetMyCarLogAsyncTask=null;//AsyncTask获取车辆识别记录
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardiscriminatelist);
		
		initView();
		initData();
	}
	
	private void initView() {
		car_image=(ImageView) this.findViewById(R.id.car_image);
		btn_checkticket_back=(Button) this.findViewById(R.id.btn_checkticket_back);
		btn_checkticket_back.setOnClickListener(mOnClickListener);
		lvCarDiscriminatList=(ListView) this.findViewById(R.id.lv_car_discriminate_empty);
	}
	
	private void initData(){
		// The list must exist before the request starts, because onPostExecute adds to it.
		myCarLogs=new ArrayList<Map<String,String>>();
		GetMyCarLog();
	}
	
	//获取车辆识别记录
	private void GetMyCarLog(){
		// With no connection nothing is requested, and the screen keeps its empty state.
		if (!checkNetWork()) 
			return;
		// A new task starts only when none exists or the last one has finished, so a call made
		// during a running request is dropped, not queued.
		if (mGetMyCarLogAsyncTask == null || mGetMyCarLogAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mGetMyCarLogAsyncTask = new GetMyCarLogAsyncTask();
			mGetMyCarLogAsyncTask.execute(new Void[] {});
		}
	}
	
	//用于获取车辆日志信息
	private class GetMyCarLogAsyncTask extends AsyncTask<Void,Void,List<MyCarLog>> {
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(CarDiscriminateListActivity.this,
					"正在加载识别数据，请稍候...", "");
			super.onPreExecute();
		}

		@Override
		protected List<MyCarLog> doInBackground(Void... params) {
			// Runs off the main thread; a null return is what onPostExecute treats as a network
			// error.
			return ApiManager.getInstance().GetMyCarLog(getSystemIMEI());
		}

		@Override
		protected void onPostExecute(List<MyCarLog> result) {
			super.onPostExecute(result);
			dismissprogressdialog();
			if(result!=null){
				for(int i=0;i<result.size();i++){
					Map<String,String> mycar=new HashMap<String,String>();
					mycar.put("number",result.get(i).getBrandnumber());
					mycar.put("company",result.get(i).getCompany());
					// Type code "1" shows as NFC and "2" as QR code text; any other value puts no
					// type key in the row's map.
					if("1".equals(result.get(i).getType())){
						mycar.put("type","NFC");
					}else if("2".equals(result.get(i).getType())){
						mycar.put("type","二维码");
					}
					mycar.put("time",result.get(i).getLogtime());
					myCarLogs.add(mycar);
				}
				// An empty but non-null result leaves the car image visible as the empty-state
				// picture, while the adapter binds zero rows.
				if(myCarLogs.size()!=0){
					car_image.setVisibility(View.GONE);
				}
				simpleAdapter=new SimpleAdapter(CarDiscriminateListActivity.this,
						myCarLogs,R.layout.item_car_discriminate_empty,new String[]{"number","company","type","time"},
						new int[]{R.id.discriminate_number,R.id.discriminate_company,R.id.discriminate_type,R.id.discriminate_time});
				lvCarDiscriminatList.setAdapter(simpleAdapter);
			}else{
				showToast(getResources().getString(R.string.net_error));
			}
		}
	}
	
	//确保异步任务结束
	@Override
	protected void onDestroy() {
		if (mGetMyCarLogAsyncTask != null){
			// cancel(true) may interrupt doInBackground, and a cancelled AsyncTask does not run
			// onPostExecute, so a late result never touches this destroyed screen's views.
			mGetMyCarLogAsyncTask.cancel(true);
			mGetMyCarLogAsyncTask = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("车辆识别记录");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("车辆识别记录");
		MobclickAgent.onPause(this);
	}
	
	//响应返回键
	@Override
	public  boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);	
	}
	
	//控件监听事件
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_checkticket_back:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			default:
				break;
			}
		}
	};
}
