/*
 * Shows the stops of the first bus line held by the application object and overlays live bus
 * positions on them, with one stop that can be armed to ring and vibrate when a bus reaches it.
 * initData takes the line and starts AllStationAsyn, whose success builds the shared data rows and
 * fires the TIMER_LOAD_BUSONLINE message. The handler answers that message by running
 * BusOnlineAsyn and posting itself again ten seconds later, and each result rewrites the rows' bus
 * counts. MyBusAdapter renders those rows, and its alarm listener keeps at most one stop armed.
 * onDestroy stops the timer and cancels both tasks.
 */
package com.zx.dccclient;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.model.BusLine;
import com.zx.dccclient.model.BusOnline;
import com.zx.dccclient.model.BusStation;
import com.zxjpclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BusShowActivity extends NFCActivity implements XListView.IXListViewListener {

	private XListView lv = null;
	private MyBusAdapter adapter = null;
	/**
	 * One map per stop: "seq", "name", "onClick" (0 unarmed, 1 armed) and, after a poll, "count"
	 * and "online" ("0", "1" or "2"). Both tasks and the adapter read and write this list.
	 */
	private List<Map<String, Object>> data = null;
	private AllStationAsyn mAllStationAsyn = null;
	private BusOnlineAsyn mBusOnlineAsyn = null;
	private Button btn_busshowmap;
	private TextView tv_line, tv_start_end, bus_price, first_and_last;
	private SoundPool mSoundPool = null;
	private Vibrator mVibrator = null;
	private Map<Integer, Integer> soundMap = null;
	/**
	 * musicSign is the stream ID returned by play, kept so the looping sound can be stopped later;
	 * stationSign is the row index of the stop that last triggered the sound and starts at 0.
	 */
	private int musicSign, stationSign;
	/**
	 * One message code serves for both the first poll and every later one.
	 */
	private final int TIMER_LOAD_BUSONLINE = 100;
	private List<BusLine> list = null;
	private List<BusStation> list_BusStation = null;
	private List<BusOnline> list_BusOnline = null;
	private BusLine line = null;
	/**
	 * Set by onRefresh so that the next bus result ends the pull-to-refresh animation.
	 */
	private boolean isrefresh = false;
	private String TAG = BusShowActivity.class.getName();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_show);
		initShake();
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		// The timer is removed before super so that a queued tick can't start a new fetch after
		// the screen is gone.
		handler.removeMessages(TIMER_LOAD_BUSONLINE);
		if (mAllStationAsyn != null) {
			mAllStationAsyn.cancel(true);
			mAllStationAsyn = null;
		}
		if (mBusOnlineAsyn != null) {
			mBusOnlineAsyn.cancel(true);
			mBusOnlineAsyn = null;
		}
		super.onDestroy();
	}

	/**
	 * Each TIMER_LOAD_BUSONLINE message fetches once and schedules exactly one follow-up after
	 * 10,000 ms, so one posted message keeps a single ten-second chain going.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (TIMER_LOAD_BUSONLINE == msg.what) {
				getBusOnLine();
				handler.sendEmptyMessageDelayed(TIMER_LOAD_BUSONLINE, 10*1000);
			}
		}
	};

	/**
	 * 震动初始化
	 */
	private void initShake() {
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * 获取当前线路数据
	 */
	private void initData() {
		try {
			// An empty or missing list throws here and is swallowed, which leaves line null and
			// starts no fetch.
			list = ((Location) getApplication()).getList();
			line = list.get(0);
			// The task's onPostExecute arrives on the main thread only after onCreate returns, so
			// the views bound in initView are set by the time it uses them.
			getAllStation(); // 加载显示数据
		} catch (Exception e) {
		}
	}

	/**
	 * 页面组件加载
	 */
	private void initView() {
		try {
			btn_busshowmap = (Button) findViewById(R.id.btn_busshowmap);
			btn_busshowmap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (line != null) {
						Intent intent = new Intent(BusShowActivity.this, BusShowMapActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else {
						showToast("系统繁忙");
					}
				}
			});
			tv_line = (TextView) findViewById(R.id.tv_line);
			tv_start_end = (TextView) findViewById(R.id.tv_start_end);
			// Without a line the titles stay empty and the rest is still bound.
			if (line != null) {
				// Only the first space-separated token is shown as the line title; a name with no
				// space is shown whole.
				String[] str = line.name.split(" ");
				tv_line.setText(str[0]);
				tv_start_end.setText("线路 : " + line.beginstation + " -> " + line.endstation);
			}
			bus_price = (TextView) findViewById(R.id.bus_price);
			first_and_last = (TextView) findViewById(R.id.first_and_last);
			lv = (XListView) this.findViewById(R.id.listView);
			// Pulling fetches the line's buses, so it needs a line.
			lv.setPullRefreshEnable(line != null);
			lv.setXListViewListener(this);
			// The pool plays one stream at a time, which is enough for the single alarm sound.
			mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
			soundMap = new HashMap<Integer, Integer>();
			// The alarm sound's pool ID is stored under key 0, which onPlaySound looks up.
			soundMap.put(0, mSoundPool.load(this, R.raw.arrive, 1));
			Button btn = (Button) findViewById(R.id.btn_title_left);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 功能 ：获取所有站点
	 */
	private void getAllStation() {
		if (checkNetWork()) {
			// A task that is still pending or running is left alone, so repeated calls never stack
			// requests.
			if (mAllStationAsyn == null || mAllStationAsyn.getStatus().equals(AsyncTask.Status.FINISHED)) {
				mAllStationAsyn = new AllStationAsyn();
				mAllStationAsyn.execute();
			}
		}
	}

	/**
	 * 功能 ： 获取车辆网上运行信息
	 */
	private void getBusOnLine() {
		if (checkNetWork()) {
			// A timer tick or a pull that comes while a fetch is still running is dropped, not
			// queued.
			if (mBusOnlineAsyn == null || mBusOnlineAsyn.getStatus().equals(android.os.AsyncTask.Status.FINISHED)) {
				mBusOnlineAsyn = new BusOnlineAsyn();
				mBusOnlineAsyn.execute();
			}
		}
	}

	/**
	 * 功能 ： 播放提示音、震动
	 */
	private void onPlaySound() {
		// A loop count of -1 repeats the sound until mSoundPool.stop(musicSign) is called; the
		// vibration lasts one second.
		musicSign = mSoundPool.play(soundMap.get(0), 1, 1, 1, -1, 1);
		if (mVibrator != null) {
			mVibrator.vibrate(1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("公交线路信息"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公交线路信息");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// The reverse slide matches the one used on entry; super still receives the key
			// afterwards.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Loads the line's stops behind a progress dialog. On success it starts polling and builds the
	 * rows; on failure it shows a network error and polling never starts.
	 */
	private class AllStationAsyn extends AsyncTask<Void, Void, Feed> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(BusShowActivity.this, "正在加载公交数据，请稍后...", "");
		}

		@Override
		protected Feed doInBackground(Void... params) {
			// The direction is sent as its string form.
			return ApiManager.getInstance().getAllStation(line.busline_id, line.diretion + "");
		}

		@Override
		protected void onPostExecute(Feed result) {
			dismissprogressdialog();
			super.onPostExecute(result);
			if (result != null && result.getList() != null) {
				// Polling starts only here, so BusOnlineAsyn never runs before the rows it fills
				// exist.
				handler.sendEmptyMessage(TIMER_LOAD_BUSONLINE);
				data = new ArrayList<Map<String, Object>>();
				list_BusStation = result.getList();
				if (result.getStationdata() != null) {
					// The string holds dash-separated fields: first bus, last bus, fare. For
					// example "0600-2200-2" shows fare 2 and first/last 0600 -> 2200.
					String[] stationdata = result.getStationdata().split("-");
					bus_price.setText("票价： "+stationdata[2]+"元");
					first_and_last.setText("首末班 : "+stationdata[0] + " -> " + stationdata[1]);
				}
				for (int i = 0; i < list_BusStation.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("seq", list_BusStation.get(i).seq);
					map.put("name", list_BusStation.get(i).name);
					// Every stop starts unarmed.
					map.put("onClick", 0);
					data.add(map);
				}
				// The adapter reads the activity's data field directly; the list passed in is not
				// stored.
				adapter = new MyBusAdapter(getApplicationContext(), data);
				lv.setAdapter(adapter);
			} else {
				showToast(getResources().getString(R.string.net_error));
			}
		}
	}

	/**
	 * Runs on every timer tick and every pull without a dialog. It clears and rebuilds each row's
	 * bus counts and drives the alarm.
	 */
	private class BusOnlineAsyn extends AsyncTask<Void, Void, Feed> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Feed doInBackground(Void... params) {
			return ApiManager.getInstance().getBusOnline(line.busline_id, line.diretion + "");
		}

		@Override
		protected void onPostExecute(Feed result) {
			super.onPostExecute(result);
			// The pull animation ends whatever the result, even when the request failed.
			if (isrefresh) {
				lv.stopRefresh();
				isrefresh = false;
			}
			// Null data means the stops have not loaded yet, so there are no rows to mark.
			if (data != null) {
				if (result != null && result.getList() != null) {
					list_BusOnline = result.getList();
					boolean sign = false;
					for (BusOnline bo : list_BusOnline) {
						// Checks whether any bus still reports the alarmed stop as its station; if
						// none does, the looping sound is stopped.
						if (bo.nsn.equals(data.get(stationSign).get("name"))) {
							sign = true;
							break;
						}
					}
					// 判断目前要提醒的车辆是否已经到达站点
					if (!sign) {
						mSoundPool.stop(musicSign);
					}
					// Every row's counts are cleared first, so a stop that buses have left shows
					// nothing after this poll.
					for (int i = 0; i < list_BusStation.size(); i++) {
						data.get(i).put("count", null);
						data.get(i).put("online", null);
					}
					for (int i = 0; i < list_BusOnline.size(); i++) {
						for (int j = 0; j < list_BusStation.size(); j++) {
							// Each bus record is matched to the first stop with the same name, and
							// the inner loop then breaks.
							if (list_BusOnline.get(i).nsn.equals(list_BusStation.get(j).name)) {
								// An armed stop with a bus at it restarts the sound on each poll
								// for as long as the bus stays there.
								if ((Integer) data.get(j).get("onClick") == 1) {
									stationSign = j;
									onPlaySound();
								}
								int kw = list_BusOnline.get(i).kw;
								int dd = list_BusOnline.get(i).dd;
								// For example kw=2, dd=1 gives "2辆开往\t1辆到达" with online "0"; kw=2,
								// dd=0 gives online "1"; if both are 0 the row stays cleared.
								if (kw >= 1 && dd >= 1) {
									data.get(j).put("count", kw + "辆开往\t" + dd + "辆到达");
									data.get(j).put("online", "0");
								} else if (kw >= 1) {
									data.get(j).put("count", kw + "辆开往");
									data.get(j).put("online", "1");
								} else if (dd >= 1) {
									data.get(j).put("count", dd + "辆到达");
									data.get(j).put("online", "2");
								}
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class MyBusAdapter extends BaseAdapter {
		private String TAG = toString();
		private Context mContext;
		/**
		 * Holds at most one entry, keyed by the row position as a string, pointing at the holder
		 * of the armed row; the click listener uses it to find and disarm the previous choice.
		 */
		private Map<String, ViewHolder> views = null;

		public MyBusAdapter(Context context, List<Map<String, Object>> data) {
			mContext = context;
			views = new HashMap<String, MyBusAdapter.ViewHolder>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, Object> map = data.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bus_show, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_bus_show_layout = (RelativeLayout) convertView.findViewById(R.id.item_bus_rl);
				viewHolder.tv_bus_show_id = (ImageView) convertView.findViewById(R.id.tv_bus_show_id);
				viewHolder.tv_bus_show_name = (TextView) convertView.findViewById(R.id.tv_bus_show_name);
				viewHolder.tv_bus_show_count = (TextView) convertView.findViewById(R.id.tv_bus_show_count);
				viewHolder.iv_bus_show_online = (ImageView) convertView.findViewById(R.id.iv_bus_show_online);
				viewHolder.iv_bus_show_alarm = (ImageView) convertView.findViewById(R.id.iv_bus_show_alarm);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A recycled view keeps its old icon, so the middle-stop icon is reset first. seq 1
			// then gets the start icon and seq equal to the row count gets the end icon, which
			// assumes stops are numbered 1 to n.
			viewHolder.tv_bus_show_id.setBackgroundDrawable(getResources().getDrawable(R.drawable.bud_sit_mid));
			if (Integer.parseInt(map.get("seq") + "") == 1) {
				viewHolder.tv_bus_show_id.setBackgroundDrawable(getResources().getDrawable(R.drawable.bud_sit_stard));
			}
			if (Integer.parseInt(map.get("seq") + "") == data.size()) {
				viewHolder.tv_bus_show_id.setBackgroundDrawable(getResources().getDrawable(R.drawable.bud_sit_end));
			}
			// Rows alternate in colour by seq parity: even seq is shaded and odd seq is white.
			if ((Integer.parseInt(map.get("seq") + ""))%2 == 0) {
				viewHolder.tv_bus_show_layout.setBackgroundColor(getResources().getColor(R.color.bus_show_item_bg));
			} else {
				viewHolder.tv_bus_show_layout.setBackgroundColor(getResources().getColor(R.color.white));
			}
			viewHolder.tv_bus_show_name.setText(map.get("name") + "");
			// Count text and bus icon are reset so that a recycled row does not show the previous
			// stop's buses.
			viewHolder.tv_bus_show_count.setText("");
			viewHolder.iv_bus_show_online.setVisibility(View.GONE);
			if (map.get("count") != null) {
				viewHolder.tv_bus_show_count.setText(map.get("count") + "");
				if ("0".equals(map.get("online"))) {
					viewHolder.iv_bus_show_online.setImageResource(R.drawable.bus_kw_dd);
				} else if ("1".equals(map.get("online"))) {
					viewHolder.iv_bus_show_online.setImageResource(R.drawable.bus_kw);
				} else if ("2".equals(map.get("online"))) {
					viewHolder.iv_bus_show_online.setImageResource(R.drawable.bus_dd);
				}
				viewHolder.iv_bus_show_online.setVisibility(View.VISIBLE);
			}
			// onClick 0 shows alarm_on and 1 shows alarm_off.
			if ((Integer) map.get("onClick") == 0) {
				viewHolder.iv_bus_show_alarm.setImageResource(R.drawable.alarm_on);
			} else {
				viewHolder.iv_bus_show_alarm.setImageResource(R.drawable.alarm_off);
			}
			// A fresh listener is attached on each bind so that it captures this row's current
			// holder, map and position.
			viewHolder.iv_bus_show_alarm.setOnClickListener(new ButtonOnClickListener(viewHolder, map, position));

			return convertView;
		}

		private class ButtonOnClickListener implements android.view.View.OnClickListener {
			private ViewHolder holder;
			private Map<String, Object> map;
			private int position;

			public ButtonOnClickListener(ViewHolder viewHolder, Map<String, Object> map, int position) {
				holder = viewHolder;
				this.map = map;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Before toggling, the sound is stopped if no bus is still at the stop that
				// triggered it.
				if (list_BusOnline != null) {
					boolean sign = false;
					for (BusOnline bo : list_BusOnline) {
						if (bo.nsn.equals(data.get(stationSign).get("name"))) {
							sign = true;
							break;
						}
					}
					// 判断目前要提醒的车辆是否已经到达站点
					if (!sign) {
						mSoundPool.stop(musicSign);
					}
				}
				// Tapping the already armed row disarms it and clears the record.
				if (views.containsKey(position + "")) {
					mSoundPool.stop(musicSign);
					data.get(position).put("onClick", 0);
					views.get(position + "").iv_bus_show_alarm.setImageResource(R.drawable.alarm_on);
					views.clear();
				} else {
					// Arming a new row first disarms the single previous one, so only one stop is
					// ever armed.
					if (views.size() > 0) {
						mSoundPool.stop(musicSign);
						Iterator<String> iterator = views.keySet().iterator();
						String index = iterator.next();
						data.get(Integer.valueOf(index)).put("onClick", 0);
						views.get(index).iv_bus_show_alarm.setImageResource(R.drawable.alarm_on);
						views.clear();
					}
					map.put("onClick", 1);
					holder.iv_bus_show_alarm.setImageResource(R.drawable.alarm_off);
					views.put(position + "", holder);
				}
				// 判断目前要提醒的车辆是否已经到达站点
				if (list_BusOnline != null) {
					// The check runs at once so that the alarm can sound without waiting for the
					// next ten-second poll.
					for (int i = 0; i < list_BusOnline.size(); i++) {
						for (int j = 0; j < list_BusStation.size(); j++) {
							if (list_BusOnline.get(i).nsn.equals(list_BusStation.get(j).name)) {
								if ((Integer) data.get(j).get("onClick") == 1) {
									stationSign = j;
									onPlaySound();
								}
							}
						}
					}
				}
				notifyDataSetChanged();

			}
		}

		protected class ViewHolder {
			protected RelativeLayout tv_bus_show_layout;
			protected ImageView tv_bus_show_id;
			protected ImageView iv_bus_show_online;
			protected ImageView iv_bus_show_alarm;
			protected TextView tv_bus_show_name;
			protected TextView tv_bus_show_count;
		}
	}

	@Override
	public void onRefresh() {
		// If a fetch is already running, getBusOnLine skips the request, and the flag stays set
		// until that running fetch delivers its result.
		isrefresh = true;
		getBusOnLine();
	}

	@Override
	public void onLoadMore() {
	}
}
