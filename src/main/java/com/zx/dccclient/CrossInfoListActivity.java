/*
 * Fetches road-status entries in a background task and lists them, with pull-to-refresh repeating
 * the same request. Each row shows the entry's time and a cleaned details text. Entries whose
 * HH:mm time is less than thirty minutes before the current HH:mm time get stronger colours, and
 * rows whose text contains the followed cross text from preferences show a follow icon. isrefresh
 * decides whether a load is reported through a progress dialog or by stopping the list's refresh
 * header. The follow button opens CommonCrossInfoActivity, and the followed text is read again on
 * each resume.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.model.RoadStatus;
import com.zxjpclient.view.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrossInfoListActivity extends NFCActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private XListView lv;
	private CrossInfoAdapter mCrossInfoAdapter;
	private RoadStatusTask mRoadStatusTask;
	/**
	 * Static, and replaced rather than merged on every load that returns a list; the adapter is
	 * handed the same list object.
	 */
	public static List<RoadStatus> mRoadStatusList;
	/**
	 * Sent as the distance argument of each road-status request.
	 */
	private String mDistance = "5";
	private TextView tv_follow_cross;
	private Button btn_follow_cross;

	/**
	 * An empty string means nothing is followed; in that case neither the header text nor any
	 * follow icon is set.
	 */
	private String commonCrossInfo;
	
	/**
	 * True from a pull until that load ends, so the end of the load stops the refresh header
	 * instead of closing a dialog.
	 */
	private boolean isrefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cross_info_list);
		initView();
		initData();
	}

	private void initView() {
		tv_follow_cross = (TextView) findViewById(R.id.tv_follow_cross);
		btn_follow_cross = (Button) findViewById(R.id.btn_follow_cross);
		btn_follow_cross.setOnClickListener(this);
		commonCrossInfo = SharePreferenceManager
				.getCommonCrossInfo(CrossInfoListActivity.this);
		if (!"".equals(commonCrossInfo)) {
			tv_follow_cross.setText(commonCrossInfo);
		}

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.title_text_crossinfo_list);
		View btnBack = findViewById(R.id.btn_title_left);
		btnBack.setOnClickListener(this);
		btnBack = findViewById(R.id.btn_title_right);
		// INVISIBLE hides the button but keeps its space in the title bar.
		btnBack.setVisibility(View.INVISIBLE);

		findViewById(R.id.tv_empty);
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
	}

	private void initData() {
		mRoadStatusList = new ArrayList<RoadStatus>();
		// The adapter is attached before the first load, so the list starts out empty rather than
		// unset.
		mCrossInfoAdapter = new CrossInfoAdapter(this);
		lv.setAdapter(mCrossInfoAdapter);
		getRoadStatusList();
	}

	private void getRoadStatusList() {
		// Starts a load only when the network check passes and no earlier task is pending or
		// running; a fresh task object is needed each time because an AsyncTask runs once.
		if (checkNetWork()) {
			if (mRoadStatusTask == null || mRoadStatusTask.getStatus().equals(
					AsyncTask.Status.FINISHED)) {
				mRoadStatusTask = new RoadStatusTask();
				mRoadStatusTask.execute();
			}
		} else if (isrefresh) {
			// No load starts, so no result would stop the pull's refresh header.
			lv.stopRefresh();
			isrefresh = false;
		}
	}

	/**
	 * Parses with the given pattern in the default time zone and returns epoch milliseconds; with
	 * "HH:mm" every value lands on the same base day, so two results differ only by time of day.
	 * Throws ParseException when the text does not match.
	 */
	private static Long transferStringDateToLong(String formatDate, String date)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
		java.util.Date dt = sdf.parse(date);
		return dt.getTime();
	}

	@Override
	protected void onResume() {
		// Read again on each resume so a change made in the follow screen shows in the header.
		commonCrossInfo = SharePreferenceManager
				.getCommonCrossInfo(CrossInfoListActivity.this);
		if (!"".equals(commonCrossInfo)) {
			tv_follow_cross.setText(commonCrossInfo);
		}
		super.onResume();
		MobclickAgent.onPageStart("路况信息列表");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("路况信息列表");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	private class RoadStatusTask extends AsyncTask<Void, Void, Feed> {
		@Override
		protected void onPreExecute() {
			// A pull shows its own header, so the dialog is shown only for loads that did not come
			// from a pull.
			if(!isrefresh){
				showProgressDialog(CrossInfoListActivity.this, "正在加载最新路况信息，请稍候...",
					"");
			}
			super.onPreExecute();
		}

		@Override
		protected Feed doInBackground(Void... params) {
			// Runs off the main thread with fixed coordinate strings and mDistance.
			return ApiManager.getInstance().getRoadStatus("108.33333",
					"22.77777", mDistance);
		}

		@Override
		protected void onPostExecute(Feed result) {
			// Clears the pull state or closes the dialog before looking at the result, so the
			// indicator ends even when the result is null or an error.
			if(isrefresh){
				lv.stopRefresh();
				isrefresh =false;
			}else{
				dismissprogressdialog();
			}
			
			super.onPostExecute(result);
			if (result != null) {
				// An error with code and result set shows a toast only for code "0"; any other
				// code leaves the list unchanged without a message.
				if (result.getError() != null
						&& result.getError().code != null
						&& result.getError().result != null) {
					if (result.getError().code.equals("0")) {
						showToast("抱歉,没有找到附近的路况信息...");
					}
				} else {
					if (result.getList() != null) {
						mRoadStatusList = result.getList();
						mCrossInfoAdapter.setRoadStatusList(mRoadStatusList);
						mCrossInfoAdapter.notifyDataSetChanged();
					} else {
						showToast("抱歉,没有找到附近的路况信息...");
					}
				}
			}
		}
	}

	private class CrossInfoAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		/**
		 * Starts empty so getCount is 0 before the first load.
		 */
		private List<RoadStatus> mRoadStatusList = new ArrayList<RoadStatus>();

		public CrossInfoAdapter(Context context) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setRoadStatusList(List<RoadStatus> roadStatusList) {
			mRoadStatusList = roadStatusList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mRoadStatusList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRoadStatusList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.list_item, null);
				holder.tvIndex = (TextView) convertView
						.findViewById(R.id.tv_index);
				holder.tvInfo = (TextView) convertView
						.findViewById(R.id.tv_info);
				holder.llLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_crossinfo);
				holder.ivfollow = (ImageView) convertView
						.findViewById(R.id.iv_follow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row may still carry the previous row's highlight or icon, so the defaults
			// are set again before each use.
			holder.ivfollow.setVisibility(View.GONE);
			holder.tvInfo
					.setTextColor(getResources().getColor(R.color.cross_text));
			holder.tvIndex
					.setTextColor(getResources().getColor(R.color.cross_text));

			String info = mRoadStatusList.get(position).details;
			// Keeps the text after the first ':' (the whole text when there is none), drops square
			// brackets and turns commas into full-width commas; for example "A:[x,y]" becomes
			// "x，y".
			info = info.substring(info.indexOf(":") + 1, info.length());
			info = info.replaceAll("\\[", "");
			info = info.replaceAll("\\]", "");
			info = info.replaceAll(",", "，");

			holder.tvIndex.setText(mRoadStatusList.get(position).time);
			holder.tvInfo.setText(info);

			// The current time is formatted to HH:mm and parsed back so it shares the item time's
			// base day.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			Date data = new Date(System.currentTimeMillis());
			String str_system = formatter.format(data);
			try {
				long itemtime = transferStringDateToLong("HH:mm",
						mRoadStatusList.get(position).time);
				long currtime = transferStringDateToLong("HH:mm", str_system);
				// For example, an item at 08:15 with the clock at 08:40 differs by 1,500,000 ms,
				// under the 1,800,000 ms limit, so it is highlighted; an item time later than the
				// clock gives a negative difference and is highlighted too.
				if (currtime - itemtime < (1000 * 60 * 30)) {
					holder.tvInfo.setTextColor(getResources().getColor(
							R.color.black));
					holder.tvIndex.setTextColor(getResources().getColor(
							R.color.btn_textcolor_false));
				}
				// This check sits inside the try, so a row whose time fails to parse gets no
				// follow icon either.
				if (!"".equals(commonCrossInfo)
						&& info.contains(commonCrossInfo)) {
					holder.ivfollow.setVisibility(View.VISIBLE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView tvIndex;
			public TextView tvInfo;
			public LinearLayout llLayout;
			public ImageView ivfollow;
		}
	}

	@Override
	protected void onDestroy() {
		// A cancelled task skips onPostExecute, so the list and dialog of the closing screen are
		// not touched.
		if (mRoadStatusTask != null) {
			mRoadStatusTask.cancel(true);
			mRoadStatusTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btn_follow_cross:
			Intent intent = new Intent(this, CommonCrossInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Marks the load as a pull before starting it; if a load is already running, that load's
		// end stops the header.
		isrefresh = true;
		getRoadStatusList();
	}

	@Override
	public void onLoadMore() {
	}
}
