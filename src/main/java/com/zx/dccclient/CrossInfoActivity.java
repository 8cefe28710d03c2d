/*
 * Shows a map with the traffic layer on, centred on the coordinates held in Location's static
 * latGeo and lonGeo with one marker, above a paged image banner with one indicator dot per page
 * and a slide-in panel. The panel starts shown, and a background thread hides it after two seconds
 * unless the handle was tapped first or the activity is being destroyed. SIGN_ONCLICK and
 * SIGN_HOLDER carry that state between the tap listener, the thread and the handler. NFC events
 * start one BaseRFIDAsyncTask at a time while the network check passes, and the title buttons
 * either close the screen or open CrossInfoListActivity.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.asynctask.BaseRFIDAsyncTask;
import com.zx.dccclient.pager.MyViewPager;
import com.zx.dccclient.pager.ViewGroupListener;
import com.zx.dccclient.pager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CrossInfoActivity extends BaseMapActivity implements
		View.OnClickListener {
	private BaiduMap mBaiduMap;
	private MapView mapView;
	private ImageView curr_location;
	private BitmapDescriptor my_location;

	private RelativeLayout.LayoutParams params;
	private LinearLayout view1;
	private Animation showAction;
	private Animation hideAction;
	private ImageView iv;

	/**
	 * Set true by a handle tap or by onDestroy; the delay thread reads it after its sleep and
	 * skips the automatic hide once it is true.
	 */
	private boolean SIGN_ONCLICK;

	private MyViewPager myViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	private ImageView[] groups;
	public List<String> imgs;

	private BaseRFIDAsyncTask mBaseRFIDAsync = null;

	private final String TAG = CrossInfoActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cross_info);

		// Order matters: initViews must run before initMap, because initMap uses my_location,
		// which initViews creates, as the marker icon.
		initViewPager();
		initViews();
		initMap();
		initSearchViews();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		MobclickAgent.onPageStart("路况信息");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("路况信息");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Setting the flag here keeps a delay thread that is still sleeping from posting the hide
		// message after the activity is gone.
		SIGN_ONCLICK = true;
		if (mViewPagerAdapter != null) {
			mViewPagerAdapter.onClose();
			mViewPagerAdapter = null;
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
		cancelUpdateADTask();
		System.gc();
		super.onDestroy();
	}

	// 初始化广告
	private void initViewPager() {
		// Six image keys, "3_1" to "3_6", one per banner page.
		imgs = new ArrayList<String>();
		for (int i = 1; i <= 6; i++) {
			imgs.add("3_" + i);
		}
		getUpdateADTask("3");
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// One indicator dot per image; the first dot gets banner_off and every other dot gets
		// banner_on, and all are added to the viewGroup container in page order.
		groups = new ImageView[imgs.size()];
		for (int i = 0; i < groups.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(20, 20));
			iv.setPadding(20, 0, 20, 20);
			groups[i] = iv;
			if (i != 0) {
				groups[i].setBackgroundResource(R.drawable.banner_on);
			} else {
				groups[i].setBackgroundResource(R.drawable.banner_off);
			}
			viewGroup.addView(groups[i]);
		}
		myViewPager = (MyViewPager) findViewById(R.id.viewPager);
		mViewPagerAdapter = new ViewPagerAdapter(getApplicationContext(),
				myViewPager, imgs);
		myViewPager.setAdapter(mViewPagerAdapter);
		myViewPager.setOnPageChangeListener(new ViewGroupListener(groups));
	}

	// 初始化界面
	private void initViews() {
		my_location = BitmapDescriptorFactory
				.fromResource(R.drawable.lt_search_balloon);

		// showAction, defined next, slides the view from 0.9375 of its own height above its place
		// down to its place in 500 ms.
		final View incView = findViewById(R.id.inc);
		// 定义动画
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				-0.9375f, Animation.RELATIVE_TO_SELF, 0);
		showAction.setDuration(500);
		// hideAction runs the same path the other way, and its listener sets incView to GONE only
		// when the slide ends, so the content stays visible while it moves.
		hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -0.9375f);
		hideAction.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				incView.setVisibility(View.GONE);
			}
		});
		hideAction.setDuration(500);

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.btn_text_info);
		View btnBack = findViewById(R.id.btn_title_left);
		btnBack.setOnClickListener(this);
		// The same local is reused for the right title button, which gets the list icon and opens
		// the list screen.
		btnBack = findViewById(R.id.btn_title_right);
		btnBack.setBackgroundResource(R.drawable.btn_list);
		btnBack.setOnClickListener(this);
		curr_location = (ImageView) findViewById(R.id.curr_location);
		curr_location.setOnClickListener(this);

		view1 = (LinearLayout) findViewById(R.id.include);
		// The layout params are read once here and set back on view1 after each toggle.
		params = (RelativeLayout.LayoutParams) view1.getLayoutParams();

		iv = (ImageView) findViewById(R.id.handler);
		iv.setImageResource(R.drawable.up_on);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap marks SIGN_ONCLICK, so the two-second timer no longer hides the panel on
				// its own.
				SIGN_ONCLICK = true;
				// SIGN_HOLDER true means the panel is shown; each tap flips it and swaps the
				// handle icon, down_on when hidden and up_on when shown.
				if (SIGN_HOLDER) {
					SIGN_HOLDER = false;
					view1.startAnimation(hideAction);
					iv.setImageResource(R.drawable.down_on);
				} else {
					view1.startAnimation(showAction);
					incView.setVisibility(View.VISIBLE);
					SIGN_HOLDER = true;
					iv.setImageResource(R.drawable.up_on);
				}
				view1.setLayoutParams(params);
			}
		});

		// Waits two seconds off the main thread, then asks the handler to hide the panel; the
		// message is sent only if no tap or destroy happened during the wait.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!SIGN_ONCLICK) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Starts true because the panel is shown when the screen opens.
	 */
	private boolean SIGN_HOLDER = true;

	/**
	 * Created while the activity is built, so messages run on the main thread where the views may
	 * be touched; it ignores the message contents and always hides the panel.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			view1.startAnimation(hideAction);
			SIGN_HOLDER = false;
			iv.setImageResource(R.drawable.down_on);
		}
	};

	private void initMap() {
		mapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mapView.getMap();
		mBaiduMap.setTrafficEnabled(true);
		// center point
		LatLng center = new LatLng(Location.latGeo, Location.lonGeo);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
		OverlayOptions ppOptions = new MarkerOptions().position(center).icon(
				my_location);
		mBaiduMap.addOverlay(ppOptions);
		// Zoom 15 lies inside the 10 to 19 range set on the next line, which then bounds later
		// zooming.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
		mBaiduMap.setMaxAndMinZoomLevel(10.0f, 19.0f);
	}

	@Override
	protected void onNFCMonitor(String mfid, String pdtid) {
		// An event is dropped when the network check fails or a previous task has not finished; a
		// new task object is created each time because an AsyncTask runs only once.
		if (checkNetWork()) {
			if (mBaseRFIDAsync == null
					|| mBaseRFIDAsync.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				// Assumes the application object is a Location instance; the cast fails otherwise.
				Location location = (Location) getApplication();
				mBaseRFIDAsync = new BaseRFIDAsyncTask(this, location, mfid,
						pdtid, getSystemIMEI());
				mBaseRFIDAsync.execute();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the slide-out animation and still passes the key on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.curr_location:
			LatLng center = new LatLng(Location.latGeo, Location.lonGeo);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
			// Clearing first removes every overlay, so after recentring only one marker, at the
			// current coordinates, remains.
			mBaiduMap.clear();
			OverlayOptions ppOptions = new MarkerOptions().position(center).icon(
					my_location);
			mBaiduMap.addOverlay(ppOptions);
			break;
		case R.id.btn_title_right:
			Intent intent = new Intent(this, CrossInfoListActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

}
