/*
 * Shows this device's submitted feedback and any replies in a pull-to-refresh list. On create, an
 * empty list is bound to the adapter and a background load keyed by the device IMEI starts; each
 * pull reruns the same load, with at most one load running at a time. A successful result replaces
 * the adapter's list, and a null result shows a network error toast while the old rows stay. The
 * back button and the hardware back key finish with a slide-out animation; the other button opens
 * FeedbackAgentActivity.
 */
package com.zx.dccclient;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.model.AchieveAgentInfo;
import com.zxjpclient.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class AchieveAgentInfoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private XListView lv;
	private Button btn_achieveagent_back;
	private Button btn_achieveagent;

	private AchieveFeedbackAsyncTask mAchieveFeedbackAsyncTask;
	private AchieveInfoAdapter mAchieveInfoAdapter=null;
	private List<AchieveAgentInfo> list =null;
	private boolean first_loading=true;// 首次加载点击刷新时不调用下载对话框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achieveagentinfo);
		initView();
		initData();
	}
	private void initView() {
		this.lv=(XListView) findViewById(R.id.lv_achieveagent);
		this.lv.setPullRefreshEnable(true);
		this.lv.setXListViewListener(this);
		this.btn_achieveagent_back = (Button) findViewById(R.id.btn_achieveagent_back);
		this.btn_achieveagent_back.setOnClickListener(this);
		this.btn_achieveagent = (Button) findViewById(R.id.btn_achieveagent);
		this.btn_achieveagent.setOnClickListener(this);
	}
	private void initData() {
		list = new ArrayList<AchieveAgentInfo>();
		mAchieveInfoAdapter = new AchieveInfoAdapter(this);
		lv.setAdapter(mAchieveInfoAdapter);
		mAchieveInfoAdapter.setAchieveList(list);
		// 获取服务器数据
		getAchieveFeedbackAsyncTask();

	}
	private void getAchieveFeedbackAsyncTask() {
		if(checkNetWork()){
			// A new task starts only when none exists or the last one has FINISHED, so a pull
			// during a running load starts nothing; that load's onPostExecute still stops the
			// refresh header.
			if(mAchieveFeedbackAsyncTask==null||mAchieveFeedbackAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED)){
				mAchieveFeedbackAsyncTask = new AchieveFeedbackAsyncTask();
				mAchieveFeedbackAsyncTask.execute();
			}
		}else{
			// No load starts, so no result would stop a pull's refresh header.
			lv.stopRefresh();
		}
	}
	private class AchieveFeedbackAsyncTask extends AsyncTask<Void, Void, List<AchieveAgentInfo>> {

		@Override
		protected void onPreExecute() {
			// Only the first load shows the blocking dialog; later pulls rely on the list's own
			// refresh header as the busy indicator.
			if(first_loading){
				showProgressDialog(AchieveAgentInfoActivity.this, "正在加载反馈信息，请稍候...", "");
			}
			super.onPreExecute();
		}

		@Override
		protected List<AchieveAgentInfo> doInBackground(Void... params) {
			// Runs off the main thread; the device IMEI selects whose feedback is fetched, and a
			// null return is treated as a failure in onPostExecute.
			return ApiManager.getInstance().AchieveFeedbackAgentDate(getSystemIMEI());
		}
		@Override
		protected void onPostExecute(List<AchieveAgentInfo> result) {
			// The first completion closes the dialog and clears the flag; every completion stops
			// the pull-to-refresh animation, as a pull may come while the first load runs.
			if(first_loading){
				dismissprogressdialog();
				first_loading=false;
			}
			lv.stopRefresh();
			if (result != null) {
				// The adapter is given the same list reference, so it and this field point at one
				// object after each successful load.
				list = result;
				mAchieveInfoAdapter.setAchieveList(list);
				mAchieveInfoAdapter.notifyDataSetChanged();
			} else {
				// The previously shown rows are left untouched, so a failed refresh keeps the last
				// good data on screen.
				showToast(getResources().getString(R.string.net_error));
			}
			super.onPostExecute(result);
		}
	}
	@Override
	protected void onDestroy() {
		if (mAchieveFeedbackAsyncTask != null) {
			// cancel(true) interrupts the background call, and a cancelled AsyncTask gets
			// onCancelled instead of onPostExecute, so a destroyed activity's views and dialog are
			// not touched.
			mAchieveFeedbackAsyncTask.cancel(true);
			mAchieveFeedbackAsyncTask = null;
		}
	    System.gc();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_achieveagent_back: // 返回主界面
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btn_achieveagent:
			Intent intent = new Intent();
			intent.setClass(AchieveAgentInfoActivity.this, FeedbackAgentActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}
	
	/**
	 * Plays the same slide-out as the back button, then still hands the event to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} 
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the analytics can
		// pair the start and end of each visit.
		MobclickAgent.onPageStart("获取反馈信息");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("获取反馈信息");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onRefresh() {
		getAchieveFeedbackAsyncTask();
	}
	@Override
	public void onLoadMore() {
		
	}
	/**
	 * Caches one row's views; it is stored as the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public TextView tvfeedbackcontent;
		public TextView tvfeedbacktime;
		public TextView tvreplycontent;
		public TextView tvreplytime;
		public RelativeLayout llLayout;
	}
	private class AchieveInfoAdapter extends BaseAdapter{
		/**
		 * Starts empty so getCount returns 0 before setAchieveList is first called; afterwards the
		 * field holds the caller's list rather than a copy.
		 */
		private List<AchieveAgentInfo> mAchieveList = new ArrayList<AchieveAgentInfo>();
		private LayoutInflater mLayoutInflater;

		public AchieveInfoAdapter(Context context) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setAchieveList(List<AchieveAgentInfo> achieveList) {
				mAchieveList = achieveList;
				notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mAchieveList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAchieveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row is inflated and has its holder built; a recycled convertView already
			// carries its holder in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_achieve, null);
				holder.tvfeedbackcontent = (TextView) convertView.findViewById(R.id.tv_feedbackcontent);
				holder.tvfeedbacktime = (TextView) convertView.findViewById(R.id.tv_feedbacktime);
				holder.tvreplycontent = (TextView) convertView.findViewById(R.id.tv_replycontent);
				holder.tvreplytime = (TextView) convertView.findViewById(R.id.tv_replytime);
				holder.llLayout = (RelativeLayout) convertView.findViewById(R.id.replycontent_ll);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			// Reset to VISIBLE first because a recycled row may have been hidden for an earlier
			// item that had no reply.
			holder.llLayout.setVisibility(View.VISIBLE);
			// Only a null reply hides the reply area; an empty string still shows it, just blank.
			if(mAchieveList.get(position).getReplycontent()==null){
				holder.llLayout.setVisibility(View.GONE);
			}
			holder.tvfeedbackcontent.setText(mAchieveList.get(position).getFeedbackcontent());
			holder.tvfeedbacktime.setText(mAchieveList.get(position).getFeedbacktime());
			holder.tvreplycontent.setText(mAchieveList.get(position).getReplycontent());
			holder.tvreplytime.setText(mAchieveList.get(position).getReplytime());
			return convertView;
		}
		
	}
}
