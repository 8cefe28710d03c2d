/*
 * Builds the home screen of the client: a banner pager with indicator dots, shortcut icons that
 * open feature screens, and a slide-out menu whose rows handle sharing, upgrades, speech-service
 * install and offline-map download. onCreate wires these parts in a fixed order. It also starts a
 * background version check, an incremental bus-data sync, a location client and a crossing-info
 * service. Each network job runs in an AsyncTask kept in its own field and restarted only after
 * the previous run has finished; results come back on the main thread as toasts, dialogs or new
 * activities. The version-check thread and the offline-map callback post to a Handler, which
 * updates rows 3 and 11 of the menu data. The two file-download tasks share the downSign flag,
 * which a broadcast can clear to stop the copy loop.
 */
package com.zx.dccclient;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.locSDK.test.Location;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.clcwclient.api.SaxParserUtil;
import com.zx.clcwclient.service.CrossingInfoService;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.menu.SlideMenu;
import com.zx.dccclient.model.BusUpDate;
import com.zx.dccclient.model.CarAuthenticate;
import com.zx.dccclient.model.SystemVersion;
import com.zx.dccclient.pager.MyViewPager;
import com.zx.dccclient.pager.ViewGroupListener;
import com.zx.dccclient.pager.ViewPagerAdapter;
import com.zxjpclient.view.CustomDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends NFCActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MKOfflineMapListener {
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first press is never within the 2000 ms window.
	 */
	private long EXIT_TIME;
	private SlideMenu mSlideMenu;
	/**
	 * Backing rows for the menu ListView, built in initMenu in menu_name order. The handler and
	 * onItemClick address rows by this index, so reordering the arrays moves the upgrade badge,
	 * the progress text and the click actions to different rows.
	 */
	private List<HashMap<String, Object>> data;
	private SimpleAdapter adapter;
	private ProgressDialog pd = null;
	private ListView listView = null;
	/**
	 * Last code read from a returned intent in onActivityResult.
	 */
	private String CODE;
	/**
	 * Installed client version, set in initUpGrade and compared segment by segment with
	 * sv.version.
	 */
	private String localVersion;
	private MyViewPager myViewPager;
	private ImageView[] groups;
	public List<String> imgs;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Each task field keeps the latest instance, so its starter can refuse a second run while one
	 * is pending or running, and onDestroy can cancel it.
	 */
	private VerificationCodeAsyncTask mVerificationCodeAsyncTask;
	private UpGradeAsyncTask mUpGradeAsyncTask;
	private BusUpDateAsyncTask mBusUpDateAsyncTask;
	private ModuleUseStatisticsAsyncTask mModuleUseStatisticsAsyncTask;
	private IdCardgettingAsyncTask mIdCardgettingAsyncTask;
	private SpeechDownloadAsyncTask mSpeechDownloadAsyncTask;
	/**
	 * Shared by SpeechDownloadAsyncTask and UpGradeAsyncTask. Each constructor sets it to true,
	 * their receivers copy the "downSign" extra into it, and a false value makes the copy loop
	 * stop before writing the next buffer.
	 */
	private boolean downSign;
	private Vibrator mVibrator01 = null; // 震动
	private LocationClient mLocClient = null; // 百度地图API
	/**
	 * Written by the version-check thread and read later on the main thread. It stays null until a
	 * check has received HTTP 200 and parsed the reply.
	 */
	private SystemVersion sv;
	private final String UPGRADE_URL = "http://upgrade.example:6666/UpgradeSys/servlet/upgrade.do?usertype=3";
	private final String SPEECHSERVICE_URL = "http://apps.example/120124/SpeechService.apk";
	private final String TAG = MainActivity.class.getName();
	private MKOfflineMap mOffline = null;
	/**
	 * Set by onGetOfflineMapState just before it posts message 2; the handler then copies it into
	 * row 11.
	 */
	private String schedule;// 下载进度

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The handler's messages are processed on this thread only after onCreate returns, so the
		// data and adapter built in initMenu exist before any version-check message uses them.
		// initLocation must run here because onDestroy stops mLocClient without a null check.
		initReceive();
		initUpGrade();
		initData();
		initView();
		initMenu();
		initService();
		initLocation();
	}

	protected void onDestroy() {
		// cancel(true) makes the download tasks run onCancelled instead of onPostExecute, and
		// onCancelled is where they unregister their receivers.
		if (mBusUpDateAsyncTask != null) {
			mBusUpDateAsyncTask.cancel(true);
			mBusUpDateAsyncTask = null;
		}
		if (mUpGradeAsyncTask != null) {
			mUpGradeAsyncTask.cancel(true);
			mUpGradeAsyncTask = null;
		}
		if (mSpeechDownloadAsyncTask != null) {
			mSpeechDownloadAsyncTask.cancel(true);
			mSpeechDownloadAsyncTask = null;
		}
		if (mVerificationCodeAsyncTask != null) {
			mVerificationCodeAsyncTask.cancel(true);
			mVerificationCodeAsyncTask = null;
		}
		if (mViewPagerAdapter != null) {
			mViewPagerAdapter.onClose();
			mViewPagerAdapter = null;
		}
		cancelUpdateADTask();
		// mLocClient was assigned in initLocation during onCreate.
		System.gc();
		mLocClient.stop();
		// Stops the service that initService started.
		stopService(new Intent(this, CrossingInfoService.class));
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent is read as a scan result, whatever the requestCode or resultCode;
		// its "result" extra goes to the verification task.
		if (data != null) {
			Bundle bundle = data.getExtras();
			CODE = bundle.getString("result");
			Log.i(TAG, "二维码扫描结果:" + CODE);
			getVerificationCodeAsyncTask(CODE);
		}
	}

	private void initReceive() {
		Intent intent = getIntent();
		// Only a launch intent carrying an "RFID" extra triggers anything; that value and the
		// "tagId" extra are handed to onNFCMonitor from NFCActivity.
		String result = intent.getStringExtra("RFID");
		if (result != null) {
			String tagId = intent.getStringExtra("tagId");
			onNFCMonitor(result, tagId);
		}
	}

	private void initUpGrade() {
		localVersion = getSystemVersion();
		Log.i(TAG, "当前客户端版本:" + localVersion);
		// The request runs on a plain thread and touches no views; it only posts message 0 or 1 to
		// the handler. A non-200 response posts nothing. A failure such as a timeout after 10 s or
		// a parse error is only logged.
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(UPGRADE_URL);
					HttpURLConnection urlConn = (HttpURLConnection) url
							.openConnection();
					urlConn.setConnectTimeout(1000 * 10);
					int code = urlConn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream is = urlConn.getInputStream();
						SaxParserUtil spu = new SaxParserUtil();
						sv = spu.getSystemVersion(is);
						// An equal or newer local version posts 0, which shows the up-to-date
						// toast. An older one posts 1, which badges the menu and opens the upgrade
						// dialog.
						if (compareVersion(localVersion, sv.version) >= 0) {
							handler.sendEmptyMessage(0);
						} else {
							// 提示更新
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "客户端更新发生异常:" + e);
				}
			}

		}).start();
	}

	// 按段比较版本号的数值(1.9 < 1.10)
	private static int compareVersion(String local, String server) {
		// A missing segment counts as 0. "2.0" against "2" compares 2−2 and then 0−0 and returns
		// 0; "3" against "2.9" returns 3−2 = 1 at once. Every segment must be an integer,
		// otherwise parseInt throws NumberFormatException.
		String[] a = local.split("\\."), b = server.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// Callers use only the sign. The value returned is the difference of the first pair of
			// segments that differ, e.g. "2.0" against "2.1" gives −1.
			int d = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * Built as a field on the main thread, so handleMessage runs there. Background work posts what
	 * codes 0, 1 and 2 instead of changing views itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast("已经是最新版本");
				break;
			case 1:
				// Row 3 is the update-check entry. A drawable id stored under "menu_up" appears in
				// R.id.menu_item_iv_up once the adapter is notified.
				data.get(3).put("menu_up",
						R.drawable.v5_9_chat_unread_num_bg_oval); // 显示新版本标记
				adapter.notifyDataSetChanged();
				onDownload();
				break;
			case 2:
				// Row 11 is the offline-map entry; a value such as "45%" appears in R.id.pro.
				data.get(11).put("menu_pro",
						schedule); // 显示下载进度
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private void initData() {
		// 离线地图初始化
		mOffline = new MKOfflineMap();
		// mOffline must be initialised before search, start, getUpdateInfo or importOfflineData is
		// called. This activity is passed to init and receives the download events in
		// onGetOfflineMapState.
		mOffline.init(this);
		String update_time = SharePreferenceManager
				.getUpDate_Time(getApplicationContext());
		// The incremental sync is attempted only when a previous sync time is stored. Otherwise
		// the bus data is left as it is.
		if (!"".equals(update_time)) {
			getBusUpDateAsync(); // 更新公交站点与线路(增量)
		}
	}

	private void initView() {
		imgs = new ArrayList<String>();
		// Produces the names "1_1" through "1_6"; the list size also sets how many indicator dots
		// are created.
		for (int i = 1; i <= 6; i++) {
			imgs.add(1 + "_" + i);
		}
		getUpdateADTask("1");// 更新广告
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		groups = new ImageView[imgs.size()];
		for (int i = 0; i < groups.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			iv.setPadding(20, 0, 20, 20);
			groups[i] = iv;
			// Dot 0 starts with the selected background because the pager opens on page 0.
			// ViewGroupListener gets this same array, so dot indexes match page indexes.
			if (i != 0) {
				groups[i].setBackgroundResource(R.drawable.banner_on); // 非选中
			} else {
				groups[i].setBackgroundResource(R.drawable.banner_off); // 选中
			}
			viewGroup.addView(groups[i]);
		}
		myViewPager = (MyViewPager) findViewById(R.id.viewPager);
		mViewPagerAdapter = new ViewPagerAdapter(
				getApplicationContext(),myViewPager,imgs);
		myViewPager.setAdapter(mViewPagerAdapter);
		myViewPager.setOnPageChangeListener(new ViewGroupListener(groups));
		ImageView iv_menu = (ImageView) findViewById(R.id.iv_menu);
		// All shortcut icons share onClick, which dispatches on the view id.
		iv_menu.setOnClickListener(this);
		ImageView iv_bus = (ImageView) findViewById(R.id.iv_bus);
		iv_bus.setOnClickListener(this);
		ImageView iv_taxi = (ImageView) findViewById(R.id.iv_taxi);
		iv_taxi.setOnClickListener(this);
		ImageView iv_ticket = (ImageView) findViewById(R.id.iv_ticket);
		iv_ticket.setOnClickListener(this);
		ImageView iv_traffic = (ImageView) findViewById(R.id.iv_traffic);
		iv_traffic.setOnClickListener(this);
		ImageView iv_discriminate = (ImageView) findViewById(R.id.iv_discriminate);
		iv_discriminate.setOnClickListener(this);
		ImageView iv_drivingtraining = (ImageView) findViewById(R.id.iv_drivingtraining);
		iv_drivingtraining.setOnClickListener(this);
	}

	private void initMenu() {
		mSlideMenu = (SlideMenu) findViewById(R.id.slide_menu);// 侧边栏
		// menu_name and menu_icon must have the same length and matching order; entry i of each
		// becomes row i of data.
		String[] menu_name = { "关于我们", "好友分享", "下载二维码", "检测更新", "意见反馈", "语音服务",
				"绑定手机号", "绑定身份证", "车辆识别记录", "常用信息设置", "添加快捷方式", "离线地图下载" };
		int[] menu_icon = { R.drawable.menu_topic, R.drawable.menu_share,
				R.drawable.menu_tdcode, R.drawable.menu_upgrade,
				R.drawable.menu_feedback, R.drawable.menu_speech,
				R.drawable.menu_phone, R.drawable.menu_bdsfz,
				R.drawable.menu_record, R.drawable.menu_address,
				R.drawable.menu_out, R.drawable.menu_offline };
		data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menu_name.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("menu_name", menu_name[i]);
			map.put("menu_icon", menu_icon[i]);
			data.add(map);
		}
		listView = (ListView) findViewById(R.id.listView);
		// The four keys bind, in order, to the four view ids. "menu_up" and "menu_pro" are absent
		// at first and are added later by the handler for rows 3 and 11 only.
		adapter = new SimpleAdapter(this, data, R.layout.item_menu, new String[] {
				"menu_name", "menu_icon", "menu_up", "menu_pro" }, new int[] {
				R.id.menu_item_tv_name, R.id.menu_item_iv_icon,
				R.id.menu_item_iv_up, R.id.pro });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void initService() {
		startService(new Intent(this, CrossingInfoService.class));
	}

	private void initLocation() {
		// 百度地图
		mLocClient = ((Location) getApplication()).mLocationClient;
		mVibrator01 = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		((Location) getApplication()).mVibrator01 = mVibrator01;
		LocationClientOption option = new LocationClientOption();
		// GPS is off, coordinates come in bd09ll, caching is disabled and full addresses are
		// requested. A fix is requested every 30 000 ms until onDestroy stops the client.
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.disableCache(true);
		option.setAddrType("all");
		option.setScanSpan(30 * 1000);// 30秒
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onClick(View v) {
		// Cases that break reach the shared startActivity and slide animation; cases that return
		// navigate on their own. The statistic ids sent are "1" for taxi, "2" for traffic, "3" for
		// bus and "4" for ticket.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_taxi:
			intent.setClass(this, TaxiActivity.class);
			// 南宁出租车模块使用的统计
			getModuleUseStatisticsAsync("1");
			break;
		case R.id.iv_bus:
			intent.setClass(this, BusTabActivity.class);
			// 南宁公交查询模块使用的统计
			getModuleUseStatisticsAsync("3");
			break;
		case R.id.iv_discriminate:
			// Started for a result so the scanned code comes back through onActivityResult to the
			// verification task.
			intent.setClass(this, CameraActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			return;
		case R.id.iv_traffic:
			intent.setClass(this, CrossInfoActivity.class);
			// 路况查询模块使用的统计
			getModuleUseStatisticsAsync("2");
			break;
		case R.id.iv_ticket:
			intent.setClass(this, CheckTicketActivity.class);
			// 南宁罚单查询模块使用的统计
			getModuleUseStatisticsAsync("4");
			break;
		case R.id.iv_drivingtraining:
			// No screen opens here. IdCardgettingAsyncTask decides in onPostExecute between the
			// binding prompt and the training screen.
			getIdCardgettingAsyncTask();
			return;
		case R.id.iv_menu:
			// Same toggle as the menu key in onKeyDown.
			if (mSlideMenu.isMainScreenShowing()) {
				mSlideMenu.openMenu();
			} else {
				mSlideMenu.closeMenu();
			}
			return;
		default:
			break;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position is the row index in data, so the cases follow the order of menu_name in
		// initMenu.
		switch (position) {
		case 0:
			intent.setClass(this, TopicActivity.class);
			break;
		case 1:
			// Replaces the blank intent. The chooser is started here and the case returns before
			// the shared startActivity.
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain"); // 分享发送的数据类型
			String content = "嗨，我正在使用一款南宁地区打的招车、车票查询、路况信息、公交查询的App，一起来看看吧！http://apps.example/app/";
			intent.putExtra(Intent.EXTRA_TEXT, content); // 分享的内容
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 调用系统的分享Activity
			startActivity(Intent.createChooser(intent, "好友分享"));
			return;
		case 2:
			intent.setClass(this, ScanActivity.class);
			break;
		case 3:
			if (checkNetWork()) {
				// A null sv means no check has completed. initUpGrade runs again, and its handler
				// message produces the toast or the dialog instead of this branch.
				if (sv == null) {
					initUpGrade();
					return;
				}
				// A negative result means the server version is newer.
				if (compareVersion(localVersion, sv.version) < 0) {
					onDownload();
				} else {
					Toast.makeText(getApplicationContext(), "已经是最新版本",
							Toast.LENGTH_SHORT).show();
				}
			}
			return;
		case 4:
			intent.setClass(this, AchieveAgentInfoActivity.class);
			break;
		case 5:
			if (!checkSpeechServiceInstall()) {
				speechservicePrompt();
			} else {
				Toast.makeText(getApplicationContext(), "您已经安装了讯飞语音，可以使用语音服务功能",
						Toast.LENGTH_SHORT).show();
			}
			return;
		case 6:
			intent.setClass(this, UpdateMobilePhoneNumberActivity.class);
			break;
		case 7:
			intent.setClass(this, BindingIdCardActivity.class);
			break;
		case 8:
			intent.setClass(this, CarDiscriminateListActivity.class);
			break;
		case 9:
			intent.setClass(this, InformationSetActivity.class);
			break;
		case 10:
			new CustomDialog.Builder(this)
					.setTitle("创建快捷方式")
					.setMessage("是否创建快捷方式到桌面")
					.setPositiveButton("创建",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									addShortcut();
									dialog.dismiss();

								}
							})
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			return;
		case 11:
			new CustomDialog.Builder(this)
			.setTitle("下载离线地图")
			.setMessage("是否需要下载南宁离线地图,离线地图大小约6.5M")
			.setPositiveButton("开始下载",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// search starts a download only when exactly one city record matches.
							search();
							dialog.dismiss();
							
						}
					})
			.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).create().show();
			return;
		default:
			break;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 导入离线包
	 */
	private void importFromSDCard() {
		// Called from onGetOfflineMapState when a download reaches 100. The success toast appears
		// only when importOfflineData returns 0.
		int num = mOffline.importOfflineData();
		if (num == 0) {
			showToast("成功导入离线包，现可使用离线地图");
		}
	}

	public void start(int cityID) {
		// A false return from mOffline.start is reported as the package already being downloaded.
		if (mOffline.start(cityID)) {
			showToast("开始下载离线地图");
		} else {
			showToast("已经下载过离线地图包，无需再次下载");
		}
	}

	public void search() {
		ArrayList<MKOLSearchRecord> records = mOffline.searchCity("南宁");
		// A null result, an empty list or several matches all show the not-found toast.
		if (records != null && records.size() == 1) {
			start(records.get(0).cityID);
		} else {
			showToast("暂未搜索到离线包");
		}
	}
	
	private void addShortcut() {
		try {
			// 获得应用的名称
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
					.getString(R.string.app_name));
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
					getApplicationContext(), R.drawable.ic_launcher);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconRes);
			shortcut.putExtra("duplicate", false);// 快捷方式存放时是否不覆盖的静态参数
												// (注意:true-可覆盖 false-不覆盖)
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
					R.drawable.ic_launcher);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// 设置关联程序
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setClass(getApplicationContext(), BeginActivity.class);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
			sendBroadcast(shortcut);
		} catch (Resources.NotFoundException e) {
			showToast("暂不支持该机型");
			e.printStackTrace();
		}
	}

	/**
	 * 检测讯飞语音服务是否安装
	 */
	private boolean checkSpeechServiceInstall() {
		boolean checkinstall = false;
		String packageName = "com.iflytek.speechcloud";
		// Scans every installed package for an exact name match and stops at the first one.
		List<PackageInfo> pinfo = this.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			PackageInfo info = pinfo.get(i);
			if (info.packageName.equals(packageName)) {
				checkinstall = true;
				break;
			}
		}
		return checkinstall;
	}

	// 讯飞语音服务提示对话框
	private void speechservicePrompt() {
		new CustomDialog.Builder(MainActivity.this)
				.setTitle("语音服务启动")
				.setMessage(getString(R.string.start_speechservice))
				.setPositiveButton(
						R.string.start_download,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 执行在线下载
								getSpeechDownloadAsyncTask();
								Intent intent = new Intent(
										MainActivity.this,
										DownloadProgressActivity.class);
								intent.putExtra("message",
										"功能提示：安装讯飞语音能够让您使用路况语音提示功能");
								intent.putExtra("version", "0");
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						R.string.button_cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).create().show();
	}

	// 检测有新版本后弹出对话框
	private void onDownload() {
		// Does nothing while sv is null. The dialog shows each "-" in sv.message as a line break,
		// while the progress screen gets the raw message.
		if (sv != null) {
			new CustomDialog.Builder(this)
					.setTitle("版本升级")
					.setMessage(sv.message.replace("-", "\n"))
					.setPositiveButton("在线升级",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 执行在线下载
									getUpGradeAsync();
									Intent intent = new Intent(
											MainActivity.this,
											DownloadProgressActivity.class);
									intent.putExtra("message", sv.message);
									intent.putExtra("version", sv.version);
									startActivity(intent);
									overridePendingTransition(
											R.anim.in_from_right,
											R.anim.out_to_left);
									dialog.dismiss();
								}
							})
					.setNegativeButton("下次再说",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).create().show();
		}
	}

	/**
	 * 二维码扫描验证车辆
	 * 
	 * @param code
	 *            扫描获得的编码
	 */
	private void getVerificationCodeAsyncTask(String code) {
		if (checkNetWork()) {
			// All starters follow this guard. Nothing starts without network, and a task that is
			// still pending or running blocks a new one, so repeated taps are dropped, not queued.
			if (null == mVerificationCodeAsyncTask
					|| mVerificationCodeAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				mVerificationCodeAsyncTask = new VerificationCodeAsyncTask(code);
				mVerificationCodeAsyncTask.execute();
			}
		}
	}
	
	/**
	 * 讯飞语音安装文件在线下载
	 * 
	 */
	private void getSpeechDownloadAsyncTask() {
		if (checkNetWork()) {
			if (null == mSpeechDownloadAsyncTask
					|| mSpeechDownloadAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				mSpeechDownloadAsyncTask = new SpeechDownloadAsyncTask();
				mSpeechDownloadAsyncTask.execute();
			}
		}
	}

	/**
	 * 更新客户端
	 */
	private void getUpGradeAsync() {
		if (checkNetWork()) {
			if (null == mUpGradeAsyncTask
					|| mUpGradeAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				// The task keeps its own reference to this sv, so a later recheck that replaces
				// the field does not change the URL of a download already running.
				mUpGradeAsyncTask = new UpGradeAsyncTask(sv);
				mUpGradeAsyncTask.execute();
			}
		}
	}

	/**
	 * 更新公交站点
	 */
	private void getBusUpDateAsync() {
		if (checkNetWork()) {
			if (null == mBusUpDateAsyncTask
					|| mBusUpDateAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				mBusUpDateAsyncTask = new BusUpDateAsyncTask();
				mBusUpDateAsyncTask.execute();
			}
		}
	}

	/**
	 * 南宁模块使用的统计
	 */
	private void getModuleUseStatisticsAsync(String funno) {
		if (checkNetWork()) {
			if (null == mModuleUseStatisticsAsyncTask
					|| mModuleUseStatisticsAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				// Only one statistics request runs at a time. Opening another module while one is
				// in flight sends no statistic for that module.
				mModuleUseStatisticsAsyncTask = new ModuleUseStatisticsAsyncTask(
						funno);
				mModuleUseStatisticsAsyncTask.execute();
			}
		}
	}

	/**
	 * 获取IdCard请求
	 */
	private void getIdCardgettingAsyncTask() {
		if (checkNetWork()) {
			if (null == mIdCardgettingAsyncTask
					|| mIdCardgettingAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				mIdCardgettingAsyncTask = new IdCardgettingAsyncTask();
				mIdCardgettingAsyncTask.execute();
			}
		}
	}

	/**
	 * 二维码扫描异步请求
	 * 
	 */
	public class VerificationCodeAsyncTask extends
			AsyncTask<Void, Void, CarAuthenticate> {
		private String code;

		public VerificationCodeAsyncTask(String code) {
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(MainActivity.this, "正在验证车辆信息，请稍候...", "");
		}

		@Override
		protected CarAuthenticate doInBackground(Void... arg0) {
			// Sends the trimmed code with the fixed arguments "000" and "1" and the device IMEI. A
			// null reply gives a null result, which leads to the network-error toast.
			String result = ApiManager.getInstance().getTwoDimensionCode(
					code.trim(), "000", "1", getSystemIMEI());
			if (result == null) {
				return null;
			}
			// getBytes encodes with the platform default charset before the SAX parse.
			InputStream is = new ByteArrayInputStream(result.getBytes());
			CarAuthenticate carAuthenticate = null;
			try {
				carAuthenticate = new SaxParserUtil()
						.getTwoDimensionCodeFeed(is);
				// Any parsed result is stored on the Location application object before returning,
				// so it is stored even when its code marks an error.
				if (carAuthenticate != null) {
					((Location) getApplication()).setCa(carAuthenticate);
				}
			} catch (Exception e) {
				e.printStackTrace();
				carAuthenticate = null;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return carAuthenticate;
		}

		@Override
		protected void onPostExecute(CarAuthenticate carAuthenticate) {
			super.onPostExecute(carAuthenticate);
			dismissprogressdialog();
			// Codes "0", "2" and "3" each show an error toast. Any other code, including null,
			// opens CarMapActivity.
			if (carAuthenticate == null) {
				showToast("网络异常，请检查网络连接");
			} else {
				if ("0".equals(carAuthenticate.getCode())) {
					showToast("服务器正忙，无法获取信息");
				} else if ("2".equals(carAuthenticate.getCode())) {
					showToast("此标签为非法标签");
				} else if ("3".equals(carAuthenticate.getCode())) {
					showToast("无法找到对应车辆");
				} else {
					Intent intent = new Intent(MainActivity.this,
							CarMapActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		}
	}

	/**
	 * 讯飞语音安装文件在线下载异步请求
	 * 
	 */
	private class SpeechDownloadAsyncTask extends AsyncTask<Void, Void, String> {
		private static final String ACTION = "android.broadcast.END_BROADCAST";
		private String sign = "0";
		IntentFilter filter = new IntentFilter();
		public final String FILE_PATH = Environment
				.getExternalStorageDirectory() + "/ZXDCCClient/SpeechService.apk";
		private Intent intent = new Intent();
		private BroadcastReceiver myReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				downSign = intent.getBooleanExtra("downSign", false);
			}
		};

		// 初始化
		public SpeechDownloadAsyncTask() {
			// The receiver is registered at construction, so a stop broadcast can arrive as soon
			// as the task exists. onPostExecute or onCancelled unregisters it.
			downSign = true;
			// Progress goes out under "android.broadcast.BROADCAST" with "maxProgress" and
			// "currentProgress" extras. Stop requests arrive as "android.broadcast.END_BROADCAST"
			// carrying a boolean "downSign".
			intent.setAction("android.broadcast.BROADCAST");
			filter.addAction("android.broadcast.END_BROADCAST");
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(myReceiver, filter);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 执行下载
		@Override
		protected String doInBackground(Void... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(SPEECHSERVICE_URL);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setConnectTimeout(1000 * 10);
				int code = urlConn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					// getContentLength returns -1 when the server sends no length, and that value
					// is broadcast as maxProgress unchanged.
					int length = urlConn.getContentLength();
					// 广播文件总大小
					intent.putExtra("maxProgress", length);
					sendBroadcast(intent);
					is = urlConn.getInputStream();
					fos = new FileOutputStream(FILE_PATH);
					byte[] buffer = new byte[1024];
					int len = 0;
					int sum = 0;
					// 开始下载
					while (true) {
						// Each chunk is written and the running total is broadcast; for a
						// 2500-byte file read in full chunks that gives 1024, 2048 and 2500. A
						// false downSign breaks before writing and leaves sign "0". End of stream
						// sets "1".
						if ((len = is.read(buffer)) != -1) {
							if (downSign) {
								fos.write(buffer, 0, len);
								sum += len;
								intent.putExtra("currentProgress", sum);
								sendBroadcast(intent);
							} else {
								break;
							}
						} else {
							sign = "1";
							break;
						}
					}
				}
			} catch (Exception e) {
				// Any exception, such as an unwritable FILE_PATH or a dropped connection, gives
				// "2". A non-200 response leaves the initial "0", which onPostExecute reports as
				// cancelled.
				sign = "2";
				Log.e(TAG, "安装包下载错误:" + e);
			} finally {
				try {
					is.close();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "安装包下载流关闭时发生错误:" + e);
				}
			}
			return sign;
		}

		// 下载完成后自动安装
		protected void onPostExecute(String result) {
			// Result "1" opens the saved file through ACTION_VIEW with the package-archive MIME
			// type, which hands it to the installer.
			if ("1".equals(result)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(FILE_PATH)),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
			if ("0".equals(result)) {
				showToast("下载已取消");
			}
			if ("2".equals(result)) {
				showToast("下载失败，请稍后重试");
			}
			unregisterReceiver(myReceiver);
			super.onPostExecute(result);
		}

		// 随界面取消时不再执行onPostExecute,在此注销广播接收
		protected void onCancelled() {
			unregisterReceiver(myReceiver);
		}
	}

	/**
	 * 更新客户端异步请求
	 * 
	 */
	private class UpGradeAsyncTask extends AsyncTask<Void, Void, String> {
		private String sign = "0";
		/**
		 * Holds the version given at construction, separate from the outer sv field. Its url is
		 * the download source.
		 */
		private SystemVersion sv = null;
		private static final String ACTION = "android.broadcast.END_BROADCAST";
		public final String FILE_PATH = Environment
				.getExternalStorageDirectory() + "/ZXDCCClient/ZXDCCClient.apk";
		IntentFilter filter = new IntentFilter();
		private Intent intent = new Intent();
		private BroadcastReceiver myReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				downSign = intent.getBooleanExtra("downSign", false);
			}
		};

		// 初始化
		public UpGradeAsyncTask(SystemVersion sv) {
			this.sv = sv;
			downSign = true;
			intent.setAction("android.broadcast.BROADCAST");
			filter.addAction("android.broadcast.END_BROADCAST");
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(myReceiver, filter);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 执行下载
		@Override
		protected String doInBackground(Void... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// Uses the same copy loop, broadcasts and result codes as SpeechDownloadAsyncTask,
				// but reads from sv.url and writes ZXDCCClient.apk.
				URL url = new URL(sv.url);
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setConnectTimeout(1000 * 10);
				int code = urlConn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					int length = urlConn.getContentLength();
					// 广播文件总大小
					intent.putExtra("maxProgress", length);
					sendBroadcast(intent);
					is = urlConn.getInputStream();
					fos = new FileOutputStream(FILE_PATH);
					byte[] buffer = new byte[1024];
					int len = 0;
					int sum = 0;
					// 开始下载
					while (true) {
						if ((len = is.read(buffer)) != -1) {
							if (downSign) {
								fos.write(buffer, 0, len);
								sum += len;
								intent.putExtra("currentProgress", sum);
								sendBroadcast(intent);
							} else {
								break;
							}
						} else {
							sign = "1";
							break;
						}
					}
				}
			} catch (Exception e) {
				sign = "2";
				Log.e(TAG, "安装包下载错误:" + e);
			} finally {
				try {
					is.close();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "安装包下载流关闭时发生错误:" + e);
				}
			}
			return sign;
		}

		// 下载完成后自动安装
		protected void onPostExecute(String result) {
			if ("1".equals(result)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(FILE_PATH)),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
			if ("0".equals(result)) {
				showToast("更新已取消");
			}
			if ("2".equals(result)) {
				showToast("更新失败，请稍后重试");
			}
			unregisterReceiver(myReceiver);
			super.onPostExecute(result);
		}

		// 随界面取消时不再执行onPostExecute,在此注销广播接收
		protected void onCancelled() {
			unregisterReceiver(myReceiver);
		}
	}

	/**
	 * 更新公交异步请求
	 */
	private class BusUpDateAsyncTask extends
			AsyncTask<Void, Void, BusUpDate> {
		@Override
		protected BusUpDate doInBackground(Void... params) {
			// Both requests use the last stored sync time, so only the deletions and line changes
			// since then are fetched.
			String time = SharePreferenceManager
					.getUpDate_Time(getApplicationContext());
			BusUpDate bud = new BusUpDate();
			bud.list_BusDelete = new ApiManager().getBusDelete(time);
			Feed feed = new ApiManager().getBusUpDate(time);
			// A null feed discards the whole update, including deletions already fetched, and the
			// network-error toast is shown.
			if (feed != null) {
				bud.list_BusLine = feed.getList();
			} else {
				bud = null;
			}
			return bud;
		}

		@Override
		protected void onPostExecute(BusUpDate bud) {
			if (bud == null) {
				showToast(getResources().getString(R.string.net_error));
			} else if (bud.list_BusDelete == null || bud.list_BusLine == null) {
				showToast("没有需要更新的线路或站点");
			} else {
				DatabaseManager mDatabaseManager = new DatabaseManager(
						getApplicationContext());
				// The stored time advances only when update_line returns 1. Otherwise the next
				// sync asks again from the same time.
				if (mDatabaseManager.update_line(bud.list_BusDelete,
						bud.list_BusLine) == 1) {
					// Stored as epoch milliseconds in decimal form. getBusDelete and getBusUpDate
					// read it back on the next run.
					String time = System.currentTimeMillis() + "";
					SharePreferenceManager.setUpDate_Time(
							getApplicationContext(), time);
					Log.i(TAG, "记录公交线路最后更新时间:" + time);
				}
			}
			super.onPostExecute(bud);
		}
	}

	/**
	 * 模块使用统计异步请求
	 * 
	 */
	private class ModuleUseStatisticsAsyncTask extends
			AsyncTask<Void, Void, String> {
		private String funno;

		public ModuleUseStatisticsAsyncTask(String funno) {
			this.funno = funno;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(Void... params) {
			// The reply is ignored; onPostExecute only calls super.
			return ApiManager.getInstance()
					.ModuleUseStatistics(getSystemIMEI(), funno);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * IdCard异步请求
	 * 
	 */
	public class IdCardgettingAsyncTask extends AsyncTask<Void, Void, String> {
		protected void onPreExecute() {
			showProgressDialog(MainActivity.this, "正在验证身份证号，请稍候...", "提示");
			super.onPreExecute();
		}

		protected String doInBackground(Void... params) {
			// Looks up the identity number bound to this device's IMEI.
			String idcard = ApiManager.getInstance().GetIdCard(getSystemIMEI());
			return idcard;
		}

		protected void onPostExecute(String result) {
			dismissprogressdialog();
			super.onPostExecute(result);
			// A null reply means the request failed. An empty reply shows the binding prompt. Any
			// other value is passed to DrivingTrainingInfoActivity as "idcard".
			if (result == null) {
				showToast(getResources().getString(R.string.net_error));
			} else if ("".equals(result)) {
				new CustomDialog.Builder(MainActivity.this)
						.setTitle("绑定身份证")
						.setMessage(
								"您好!为了您可以更方便的查询学时,请先进行'身份绑定',即可享便捷查询服务.绑定方式:身份证号码")
						.setPositiveButton(
								"绑定身份证",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setClass(MainActivity.this,
												BindingIdCardActivity.class);
										startActivity(intent);
										overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_to_left);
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
			} else {
				Intent intent = new Intent();
				intent.putExtra("idcard", result);
				intent.setClass(MainActivity.this,
						DrivingTrainingInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
	}

	// 按下back键弹出提示
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open slide menu first and never exits in that case.
			if (!mSlideMenu.isMainScreenShowing()) {
				mSlideMenu.closeMenu();
			} else {
				// Exit needs two presses within 2000 ms. A press at 10 000 stores the time; one at
				// 11 500 (1500 apart) finishes. A second press at 12 500 would instead show the
				// toast again and reset the time.
				if (System.currentTimeMillis() - EXIT_TIME <= 2000) {
					finish();
				} else {
					showToast(getString(R.string.exit_application_program));
					EXIT_TIME = System.currentTimeMillis();
				}
			}
			// Back is always consumed, so the superclass never handles it.
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the slide menu and still passes the event to super.
			if (mSlideMenu.isMainScreenShowing()) {
				mSlideMenu.openMenu();
			} else {
				mSlideMenu.closeMenu();
			}
			flag = super.onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟服务
		MobclickAgent.onPageStart("主界面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟服务
		MobclickAgent.onPageEnd("主界面");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			Message message = new Message();
			// For download updates, state is passed to getUpdateInfo. A null element is ignored.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if (update != null) {
				// A ratio of 45 becomes "45%". The handler shows it in row 11 through message 2,
				// and at 100 the package is imported.
				schedule = update.ratio + "%";
				message.what = 2;
				handler.sendMessage(message);
				if (update.ratio == 100) {
					importFromSDCard();
				}
			}
		}
			break;
		}
	}
}
