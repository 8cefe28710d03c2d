/*
 * Runs as a background service that polls for road status near the user every ten minutes and
 * speaks any new status aloud, and that polls taxi-booking results every thirty seconds until each
 * order settles. A single Handler on the main thread drives all polling: each message kind starts
 * an AsyncTask unless one of that kind is still running. Finished tasks schedule the next message
 * themselves. Booking outcomes are appended to a shared-preference log, can play a short sound,
 * and are written to the local record database once they are no longer pending. A single booking
 * order comes in through an intent; orders left unfinished in the database are checked one at a
 * time from the first list entry.
 */
package com.zx.clcwclient.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SynthesizerListener;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.BaseMapActivity;
import com.zx.dccclient.R;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.constants.Constants;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.model.BookTaxiResult;
import com.zx.dccclient.model.NewRoadStatus;
import com.zx.dccclient.model.Record;
import com.zx.dccclient.model.RoadStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CrossingInfoService extends Service {

	public static final int NOTIFICATIONMANAGER_MESSAGE_INFO = 100;
	public static final String CROSSING_INFO_ACTION = "com.zx.dccclient.update_cross_info";
	public static final String BOOKTAXI_INFO_ACTION = "com.zx.dccclient.update_booktaxi_info";
	public static final String EXTRA_CROSSING_INFO_MESSAGE = "message";
	public static final String EXTRA_BOOK_INFO_MESSAGTE = "book_message";

	private final int MSG_GET_LAST_INFO = 1;
	private final int MSG_GET_BOOK_TAXI = 2;
	private final int MSG_GET_BOOK_TAXI_LIST = 3;

	private GetUpdateTextTask mGetUpdateTextTask;
	/**
	 * Id of the last road status that was spoken, so the same status is not read out again on
	 * every ten-minute poll.
	 */
	private String mCurrentLastInfoId;
	/**
	 * Order id taken from the latest start intent; used both for the result query and for the
	 * database update.
	 */
	private String BOOKTAXI_ORDERID;
	/**
	 * Unfinished booking records loaded at creation; each entry is removed from the list once its
	 * order reaches a final state.
	 */
	private List<Record> mBookTaxiList;
	// 获取定时间隔时间:10分钟
	private final int DELAY_TIME = 10 * 60 * 1000;
	/**
	 * Counter shared by both booking tasks; odd values show the dispatch-round message and even
	 * values show the server remark.
	 */
	private int index = 0;
	/**
	 * Next round number put into the dispatch-round message; it starts at 1 and goes up by one
	 * each time that message is built.
	 */
	private int carnumber = 1;// 后台派车轮次
	private BookTaxiShowTask mBookTaxiShowTask;
	private BookTaxiListShowTask mBookTaxiListShowTask;

	/**
	 * Never changed in this class, so the list task always works on the first remaining record.
	 */
	private int BOOK_TAXI_LIST_SHOW_INDEX = 0;

	private final String TAG = CrossingInfoService.class.getName();
	// 语音合成对象
	private SpeechSynthesizer mTts;
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> soundMap;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The speech synthesizer is created once here and released in onDestroy.
		mTts = new SpeechSynthesizer(this, mTtsInitListener);

		// One stream at most, so a new play request takes the place of a sound that is still
		// playing.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		soundMap = new HashMap<Integer, Integer>();
		soundMap.put(1, mSoundPool.load(CrossingInfoService.this, R.raw.qq, 1));
		// Records from earlier runs are picked up at creation, so their polling resumes without
		// any intent.
		mBookTaxiList = new DatabaseManager(getApplicationContext()).query_record_not(); 
		if (checkBookTaxiList()) {
			mHandler.sendEmptyMessage(MSG_GET_BOOK_TAXI_LIST);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 处理Activity启动服务的特殊情况
		// 如果Activity启动服务时，服务已运行，则该服务执行OnStart()
		if (intent != null) {
			// Booking polling starts only when the intent carries this flag and an order id; the
			// road-status poll below runs on every start.
			boolean takTaxi = intent.getBooleanExtra("booktaxifign", false);
			if (takTaxi) {
				BOOKTAXI_ORDERID = intent.getStringExtra("orderid");
				mHandler.sendEmptyMessage(MSG_GET_BOOK_TAXI);
			}
		}
		mHandler.sendEmptyMessage(MSG_GET_LAST_INFO);
	}

	@Override
	public void onDestroy() {
		mTts.stopSpeaking(mTtsListener);
		mTts.destory();
		// Pending messages are removed before the tasks are cancelled, so no queued message can
		// start a new task after shutdown.
		mHandler.removeMessages(MSG_GET_LAST_INFO);
		mHandler.removeMessages(MSG_GET_BOOK_TAXI);
		mHandler.removeMessages(MSG_GET_BOOK_TAXI_LIST);
		if (mGetUpdateTextTask != null) {
			mGetUpdateTextTask.cancel(true);
			mGetUpdateTextTask = null;
		}
		if (mBookTaxiShowTask != null) {
			mBookTaxiShowTask.cancel(true);
			mBookTaxiShowTask = null;
		}
		if (mBookTaxiListShowTask != null) {
			mBookTaxiListShowTask.cancel(true);
			mBookTaxiListShowTask = null;
		}
		mSoundPool.release();
		mSoundPool = null;
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GET_LAST_INFO) {
				if (mGetUpdateTextTask == null
						|| mGetUpdateTextTask.getStatus() == AsyncTask.Status.FINISHED) {
					mGetUpdateTextTask = new GetUpdateTextTask();
					mGetUpdateTextTask.execute();
				}
				// Any pending poll is dropped before the next one is scheduled, so repeated
				// onStart calls keep one ten-minute timer rather than several.
				mHandler.removeMessages(MSG_GET_LAST_INFO);
				mHandler.sendEmptyMessageDelayed(MSG_GET_LAST_INFO, DELAY_TIME);
			} else if (msg.what == MSG_GET_BOOK_TAXI) {
				getBookTaxiShowTask();
			} else if (msg.what == MSG_GET_BOOK_TAXI_LIST) {
				getBookTaxiListShowTask();
			}
		}
	};

	private class GetUpdateTextTask extends
			AsyncTask<String, Integer, Feed> {

		@Override
		protected Feed doInBackground(String... params) {
			// The map point stores degrees times 100000, so for example 11640000 becomes the
			// string "116.4"; without a map point the stored default coordinates are used.
			if (BaseMapActivity.mGeoPoint != null) {
				return ApiManager.getInstance().getLastRoadStatus(
						String.valueOf(BaseMapActivity.mGeoPoint.longitude
								/ 100000.0),
						String.valueOf(BaseMapActivity.mGeoPoint.latitude
								/ 100000.0));
			} else {
				return ApiManager.getInstance().getLastRoadStatus(
						String.valueOf(Constants.getLon()),
						String.valueOf(Constants.getLat()));
			}
		}

		@Override
		protected void onPostExecute(Feed result) {
			super.onPostExecute(result);
			if (result != null) {
				// The status is used only when an error object is present and its code or result
				// is null.
				if (result.getError() != null
						&& (result.getError().code == null || result.getError().result == null)) {
					if (result.getObj() != null) {
						NewRoadStatus status = (NewRoadStatus) result.getObj();
						// Speech happens only when the id changes; a null id is ignored.
						if (status.id != null
								&& !status.id.equals(mCurrentLastInfoId)) {
							mCurrentLastInfoId = status.id;
							RoadStatus rs = new RoadStatus();
							rs.details = status.details;
							rs.lat = status.lat;
							rs.lon = status.lon;
							rs.title = status.title;
							// 语音合成
							if (checkSpeechServiceInstall()) {
								setParam();
								mTts.startSpeaking(status.details, mTtsListener);
							}
							System.out.println(status.details);
						}
					}
				}
			}
		}
	}

	/**
	 * At most one order-result task runs at a time; a message that arrives while one is running is
	 * dropped.
	 */
	private void getBookTaxiShowTask() {
		if (mBookTaxiShowTask == null
				|| mBookTaxiShowTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mBookTaxiShowTask = new BookTaxiShowTask();
			mBookTaxiShowTask.execute();
		}
	}

	private void getBookTaxiListShowTask() {
		if (mBookTaxiListShowTask == null
				|| mBookTaxiListShowTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mBookTaxiListShowTask = new BookTaxiListShowTask();
			mBookTaxiListShowTask.execute();
		}
	}

	private boolean checkBookTaxiList() {
		return (mBookTaxiList != null && mBookTaxiList.size() > 0);
	}

	private class BookTaxiShowTask extends
			AsyncTask<Void, Void, BookTaxiResult> {

		@Override
		protected BookTaxiResult doInBackground(Void... params) {
			return ApiManager.getInstance().getBookTaxiResult(BOOKTAXI_ORDERID);
		}

		@Override
		protected void onPostExecute(BookTaxiResult btr) {
			super.onPostExecute(btr);
			int BOOKTAXI_SIGN;
			String result = "";
			String code = "";
			if (null != btr) {
				// Flags 1, 2, 3 and 5 end the polling of this order and reset the round counters;
				// flag 4 and any unlisted flag poll again in thirty seconds.
				if ("1".equals(btr.finishflag)) {
					BOOKTAXI_SIGN = 1;
					result = btr.remark;
					// The remark is split on "--" and the second piece is the code saved with the
					// success record, e.g. "ok--A12" gives "A12"; a remark without it gives "".
					String s[] = result.split("--");
					code = s.length > 1 ? s[1] : "";
					SharePreferenceManager.setOrderFinishTime(CrossingInfoService.this, System.currentTimeMillis());
					carnumber = 1;// 拨出去成功下次从第一次开始
					index = 0;
					mHandler.removeMessages(MSG_GET_BOOK_TAXI);
				} else if ("2".equals(btr.finishflag)) {
					BOOKTAXI_SIGN = -1;
					result = "很抱歉，无出租车应答，请您重新下单或选择其他出行方式";
					carnumber = 1;// 拨出去失败下次从第一次开始
					index = 0;
					mHandler.removeMessages(MSG_GET_BOOK_TAXI);

				} else if ("3".equals(btr.finishflag)) {
					BOOKTAXI_SIGN = -1;
					result = btr.remark;
					carnumber = 1;// 拨出去失败下次从第一次开始
					index = 0;
					mHandler.removeMessages(MSG_GET_BOOK_TAXI);
				} else if ("4".equals(btr.finishflag)) {
					BOOKTAXI_SIGN = 0;
					result = btr.remark;
					mHandler.removeMessages(MSG_GET_BOOK_TAXI);
					mHandler.sendEmptyMessageDelayed(MSG_GET_BOOK_TAXI, 30 * 1000);
				} else if ("5".equals(btr.finishflag)) {
					BOOKTAXI_SIGN = 2;
					result = btr.remark;
					carnumber = 1;// 拨出去失败下次从第一次开始
					index = 0;
					mHandler.removeMessages(MSG_GET_BOOK_TAXI);
				} else {
					// Unlisted flags alternate messages: the first poll sets index to 1 and shows
					// round 1 (carnumber becomes 2), the second shows the remark, and the third
					// shows round 2.
					BOOKTAXI_SIGN = 0;
					index++;
					if (index % 2 == 0) {
						result = btr.remark;
					} else {
						result = "后台第"+carnumber+"次向50辆出租车发送用车信息，等待车辆应答...";
						carnumber++;
					}
					mHandler.removeMessages(MSG_GET_BOOK_TAXI);
					mHandler.sendEmptyMessageDelayed(MSG_GET_BOOK_TAXI, 30 * 1000);
				}
			} else {
				// A null result, such as a failed request, stops polling and is recorded as a
				// failure.
				BOOKTAXI_SIGN = -1;
				result = "您的本次派车请求未成功，请重新尝试派车";
				mHandler.removeMessages(MSG_GET_BOOK_TAXI);
			}
			
			 SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss"); 
			 Date data = new Date(System.currentTimeMillis());   
			 String  str_system = formatter.format(data);
			 String rest = SharePreferenceManager.getOrderTime(CrossingInfoService.this);
			 System.out.println("结果："+rest);
			 // Each outcome is appended to the stored log as "#time%text", so a log "a" becomes
			 // "a#10:15:30%text".
			 SharePreferenceManager.setOrderTime(CrossingInfoService.this, rest.trim()+"#"+str_system+"%"+result);
			Log.i(TAG, "订车结果:" + result);
			// The sound plays only when the flag is found inside "1234", so flags 1 to 4 play it
			// and flag 5 does not.
			if (btr != null && "1234".contains(btr.finishflag)) {
				showNotification(result, BOOKTAXI_SIGN);
			}
			// 把派车记录存入数据库
			sendBookTaxiRecord(BOOKTAXI_SIGN, code);
		}
	}

	private class BookTaxiListShowTask extends
			AsyncTask<Void, Void, BookTaxiResult> {

		@Override
		protected BookTaxiResult doInBackground(Void... params) {
			// Queries the first remaining record by its stored code; the list must not be empty,
			// which onCreate and the re-check after each removal ensure.
			return ApiManager.getInstance().getBookTaxiResult(
					mBookTaxiList.get(BOOK_TAXI_LIST_SHOW_INDEX).code);
		}

		@Override
		protected void onPostExecute(BookTaxiResult btr) {
			super.onPostExecute(btr);
			int BOOKTAXI_SIGN;
			String result = "";
			if (null != btr) {
				if ("1".equals(btr.finishflag)) {
					BOOKTAXI_SIGN = 1;
					result = btr.remark;

				} else if ("2".equals(btr.finishflag)) {
					BOOKTAXI_SIGN = -1;
					result = "很抱歉，无出租车应答，请您重新下单或选择其他出行方式";
				} else if ("3".equals(btr.finishflag)) {
					BOOKTAXI_SIGN = -1;
					result = btr.remark;
				} else if ("4".equals(btr.finishflag)) {
					BOOKTAXI_SIGN = 0;
					result = btr.remark;
					mHandler.sendEmptyMessageDelayed(MSG_GET_BOOK_TAXI_LIST, 30 * 1000);
				} else if ("5".equals(btr.finishflag)) {
					BOOKTAXI_SIGN = 2;
					result = btr.remark;
				} else {
					BOOKTAXI_SIGN = 0;
					// Uses the same index and carnumber as the single-order task, and this task
					// never resets them, so round numbers carry over between the two.
					index++;
					if (index % 2 == 0) {
						result = btr.remark;
					} else {
						result = "后台第"+carnumber+"次向50辆出租车发送用车信息，等待车辆应答...";
						carnumber++;
					}
					// No pending list message is removed first, unlike the single-order task, so
					// each pending result adds exactly one delayed message.
					mHandler.sendEmptyMessageDelayed(MSG_GET_BOOK_TAXI_LIST, 30 * 1000);
				}
			} else {
				BOOKTAXI_SIGN = -1;
				result = "您的本次派车请求未成功，请重新尝试派车";
			}
			 SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss"); 
			 Date data = new Date(System.currentTimeMillis());   
			 String  str_system = formatter.format(data);
			 String rest = SharePreferenceManager.getOrderTime(CrossingInfoService.this);
			 SharePreferenceManager.setOrderTime(CrossingInfoService.this, rest.trim()+"#"+str_system+"%"+result);
			Log.i(TAG, "订车结果:" + result);
				String state = "";
				// 成功，无效、无车应答、ERROR
				switch (BOOKTAXI_SIGN) {
				// Only no-answer and success results play the sound here; pending and
				// invalid-order results stay silent.
				case -1:
					state = "无车应答";
					showNotification(result, BOOKTAXI_SIGN);
					break;
				case 0:
					state = "正在找车";
					break;
				case 1:
					// Same remark split as the single-order task: the code after "--" becomes part
					// of the success state.
					String s[] = result.split("--");
					state = "成功:" + (s.length > 1 ? s[1] : "");
					SharePreferenceManager.setOrderFinishTime(CrossingInfoService.this, System.currentTimeMillis());
					showNotification(result, BOOKTAXI_SIGN);
					break;
				case 2:
					state = "无效订单";
					break;
				}
				// Once an order is final its record is marked, dropped from the list, and the next
				// record is queried at once instead of after thirty seconds.
				if (BOOKTAXI_SIGN != 0) {
					// 把派车记录存入数据库
					DatabaseManager mDatabaseManager = new DatabaseManager(
							getApplicationContext());
					mDatabaseManager.update_record(
							(mBookTaxiList.get(BOOK_TAXI_LIST_SHOW_INDEX).code), state, "1");
					mBookTaxiList.remove(BOOK_TAXI_LIST_SHOW_INDEX);
					if (checkBookTaxiList()) {
						mHandler.sendEmptyMessage(MSG_GET_BOOK_TAXI_LIST);
					}
				}
		}
	}

	private SynthesizerListener mTtsListener = new SynthesizerListener.Stub() {

		@Override
		public void onBufferProgress(int percent) throws RemoteException {
			Log.d(TAG, "onBufferProgress :" + percent);
		}

		@Override
		public void onCompleted(int error) throws RemoteException {
			Log.d(TAG, "onCompleted code =" + error);
		}

		@Override
		public void onSpeakBegin() throws RemoteException {
			Log.d(TAG, "onSpeakBegin");
		}

		@Override
		public void onSpeakPaused() throws RemoteException {
			Log.d(TAG, "onSpeakPaused.");
		}

		@Override
		public void onSpeakProgress(int percent) throws RemoteException {
			Log.d(TAG, "onSpeakProgress :" + percent);
		}

		@Override
		public void onSpeakResumed() throws RemoteException {
			Log.d(TAG, "onSpeakResumed.");
		}
	};

	private InitListener mTtsInitListener = new InitListener() {

		@Override
		public void onInit(ISpeechModule arg0, int arg1) {

		}
	};

	public void showNotification(String result, int booktaxi_sign) {
		// Plays the loaded sound once at full left and right volume, with no loop and at normal
		// rate.
		mSoundPool.play(1, 1, 1, 0, 0, 1);
	}

	/**
	 * 将派车结果写入数据库记录
	 */
	private void sendBookTaxiRecord(int booktaxi_sign, String code) {
		// 成功，无效、无车应答、ERROR
		String state = "";
		switch (booktaxi_sign) {
		case -1:
			state = "无车调派";
			break;
		case 0:
			state = "正在找车";
			break;
		case 1:
			state = "成功:" + code;
			break;
		case 2:
			state = "无效订单";
			break;
		}

		// A pending result (sign 0) is not written, so the stored record changes only when the
		// order reaches a final state.
		if (booktaxi_sign != 0) {
			DatabaseManager mDatabaseManager = new DatabaseManager(
					getApplicationContext());
			mDatabaseManager.update_record(BOOKTAXI_ORDERID, state, "1");
		}
	}

	private void setParam() {
		// Applied before every speak call, using the local engine with a fixed voice, medium speed
		// and pitch, and low volume.
		mTts.setParameter("engine_type", "local");
		// 设置合成发音人
		mTts.setParameter("voice_name", "xiaoyan");
		// 设置合成语速
		mTts.setParameter("speed", "50");
		// 设置合成音调
		mTts.setParameter("pitch", "50");
		// 设置合成音量
		mTts.setParameter("volume", "10");
	}

	private boolean checkSpeechServiceInstall() {
		String identifier = "com.iflytek.speechcloud";
		boolean check_result = false;
		PackageManager mPackageManager = getPackageManager();
		// Scans the whole list of installed packages on each call and stops at the first name that
		// matches.
		List<PackageInfo> list = mPackageManager.getInstalledPackages(0);
		for (int i = 0; i < list.size(); i++) {
			PackageInfo p = list.get(i);
			if (p.packageName.equals(identifier)) {
				check_result = true;
				break;
			}
		}
		return check_result;
	}
}
