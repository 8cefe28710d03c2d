/*
 * Shows a Baidu map for hailing a taxi. When the map stops moving or is tapped, the point is
 * reverse-geocoded, and a Handler puts the address into the tv label. Tapping that label, a
 * location reported through rightGeoPointOK, or confirming a saved address runs TaxiTask to fetch
 * nearby taxis. Each fetched list is split into two cached marker lists, and the radio group
 * chooses which one is drawn. The shared fields currentLatLng, mInterestAddress and USER_LOCATION
 * decide which point TaxiTask queries, while isNanning and result, both set by getAddress, gate
 * and feed the immediate-booking screen.
 */
package com.zx.dccclient;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.clcwclient.asynctask.BaseRFIDAsyncTask;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.database.InterestSet;
import com.zx.dccclient.model.InterestAddress;
import com.zx.dccclient.model.NearTaxi;
import com.zx.dccclient.pager.MyViewPager;
import com.zx.dccclient.pager.ViewGroupListener;
import com.zx.dccclient.pager.ViewPagerAdapter;
import com.zxjpclient.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：打车界面
 * 
 */
@SuppressLint("NewApi")
public class TaxiActivity extends BaseMapActivity  implements View.OnClickListener{

	public static final int DEFAULT_ZOOM = 13;
	
	//View
	private ImageView curr_location;
	private Button btn_ordertime;
	private LinearLayout view1;
	private ImageView iv;
	private ImageView btn_traffic;
	private ViewGroup.LayoutParams params;
	private  ProgressBar mProgressBar;
	
	
	
	//Bitmap 
	private BitmapDescriptor map_icon;// 地图滴
	private BitmapDescriptor map_icon_mc;// 地图滴
	
	
	//Animation
	private Animation showAction;
	private Animation hideAction;
	
	//ViewPager
	private ImageView[] groups;
	private MyViewPager myViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	
	
	
	
	
	//获取地图信息
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch = null; // 搜索模块
	private List<OverlayOptions> emptyTaxiOptions = new ArrayList<OverlayOptions>();
	private List<OverlayOptions> allTaxiOptions = new ArrayList<OverlayOptions>();
	/**
	 * The map starts centred here. getAddress runs on this point once in initMap, so tv has text
	 * before any location arrives.
	 */
	private LatLng initLatlng = new LatLng(22.866318, 108.300002); // 地图初始中心坐标
	
	/**
	 * This is the point that fetches and bookings use. Map moves, map taps, the tv tap, geoPointOK
	 * and the saved-address dialog all overwrite it, so whichever of these ran last wins.
	 */
	public LatLng currentLatLng ;
	private List<NearTaxi> mTaxiList;
	/**
	 * The radius string is sent unchanged with every getNearTaxi request.
	 */
	private String mDistance = "5";

	public List<String> imgs;// 要展示的图片数组
	
	//其他UI
	private TextView tv;
	private int x, y;
	
	private boolean mOnCreate = true;
	
	private final String TAG = MainActivity.class.getName();

	/**
	 * Set when the user taps tv, and nothing in this class sets it back to false. From then on,
	 * each finished fetch reverse-geocodes currentLatLng again.
	 */
	private boolean cleckTaxi = false;
	/**
	 * getAddress clears it when the address lacks the fixed prefix, and btn_curbook refuses to
	 * book while it is false. It starts true, so booking is allowed before any geocode answer
	 * arrives.
	 */
	private boolean isNanning = true;
	/**
	 * Holds the last address from getAddress with the prefix removed. tv shows it when tapped, and
	 * it is passed to the booking screen.
	 */
	private String result;
	
	private boolean traffic = true;
	//AsyncTask
	private TaxiTask mTaxiTask;
	
	/**
	 * True while the advert banner is expanded. The handle tap and the timed collapse both flip
	 * it.
	 */
	private boolean SIGN_HOLDER = true;
	/**
	 * Set by a handle tap or by onDestroy. The delayed thread checks it, so the automatic collapse
	 * is skipped once either has happened.
	 */
	private boolean SIGN_ONCLICK;
	/**
	 * True only after the tv tap, which makes TaxiTask query currentLatLng instead of mGeoPoint.
	 * The first resume and the saved-address dialog set it back to false.
	 */
	private boolean USER_LOCATION;
	
	/**
	 * Runs on the main thread, so the delay thread and SDK callbacks post here to touch views.
	 * Message 0 collapses the banner; the delay thread sends it, and so does getAddress when
	 * reading the result throws. Message 100 shows an address and message 1 runs geoPointOK.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
		        case 0:
		        	view1.startAnimation(hideAction);
		        	SIGN_HOLDER=false;
		        	iv.setImageResource(R.drawable.down_on);
		        	break;
	        	case 100:
	        		Log.e(TAG, "msg.what = " + msg.what);
					mProgressBar.setVisibility(View.GONE);
					tv.setVisibility(View.VISIBLE);
					String s  = "当前所在位置\n"+msg.obj.toString();
					SpannableString ss = new SpannableString(s);
					// Colours only characters 0 to 5, the six-character label before the newline,
					// and leaves the address in the default colour.
					ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(ss);
	        		break;
	        	case 1:
	        		geoPointOK();
	        		break;
	        	}
	        }
    };
	
	/** 打车地址的安全通行卡返回消息 */
	private BaseRFIDAsyncTask mBaseRFIDAsync = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi);
        initMap();
        initViewPager();
        initViews();
        initSearchViews();
        mOnCreate = true;
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onPageStart("我要打的"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
        // mOnCreate limits this location request to the resume right after onCreate, not every
        // return to the screen. With USER_LOCATION false, the next TaxiTask uses mGeoPoint or the
        // saved address rather than a tapped centre.
        if (mOnCreate) {
        	USER_LOCATION = false;
        	getCurrentGeoPoint();
        }
        mOnCreate = false;
    }
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		// Cancelling here means onPostExecute does not run for a fetch that finishes while paused,
		// so its progress dialog is closed here.
		if (mTaxiTask != null) {
			mTaxiTask.cancel(true);
			dismissprogressdialog();
		}
		super.onPause();
		MobclickAgent.onPageEnd("我的打的");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Set first so that the two-second thread from initViews, if it is still sleeping, sends
		// no collapse message after destruction.
		SIGN_ONCLICK = true;
		if (mTaxiTask != null) {
			mTaxiTask.cancel(true);
		}
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		mMapView = null;
		// Destroys whichever GeoCoder the last getAddress call created.
		mSearch.destroy();
		// Pairs with the getUpdateADTask call made in initViewPager.
		cancelUpdateADTask();
		System.gc();
		
		super.onDestroy();
	}
	
	
	/** 图片循环 */
    private void initViewPager() {
		// 图片标识 1,2,3...
		// 我想要展示的图片有6张
        imgs = new ArrayList<String>();
		// The image keys are "2_1" to "2_6", and the same "2" is passed to getUpdateADTask.
		for (int i = 1; i <= 6; i++) {
			imgs.add("2_" + i);
		}
		// 更新广告图片
		this.getUpdateADTask("2");
		// 将点点加入到ViewGroup中
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// One indicator dot per image, six here. Dot 0 gets banner_off and the rest get banner_on,
		// and ViewGroupListener receives the same array to swap them when the page changes.
		groups = new ImageView[imgs.size()];
		for (int i = 0; i < groups.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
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
	
    private void initViews(){
    	/** 实时路况 */
		btn_traffic = (ImageView) findViewById(R.id.btn_traffic);
		btn_traffic.setOnClickListener(this);
    	final View v1 = findViewById(R.id.inc);
    	
    	//广告栏动画
    	showAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
                Animation.RELATIVE_TO_SELF, -0.9375f, Animation.RELATIVE_TO_SELF, 0.0f);
		// showAction starts 0.9375 of the banner's own height above its place and slides down to
		// it. For a 160 px banner that is a 150 px move over 500 ms.
		showAction.setDuration(500);
		
		// hideAction makes the reverse move. Its end listener then hides the inc view, which is a
		// different view from the animated banner.
		hideAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.9375f);
		hideAction.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				v1.setVisibility(View.GONE);
			}
		});
		hideAction.setDuration(500);
		
		
		//地图滴
		map_icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_kc);
		map_icon_mc = BitmapDescriptorFactory.fromResource(R.drawable.icon_mc);
		//取得屏幕的宽度与高度
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// The screen size in pixels is kept so that the tv tap can find the screen centre.
    	x = dm.widthPixels;
    	y = dm.heightPixels;
		
		tv = (TextView) findViewById(R.id.tv);

		// 204 of 255 leaves the label background about 80% opaque.
		tv.getBackground().setAlpha(204); //0-255之间
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				cleckTaxi = true;
				tv.setText(result);
				USER_LOCATION = true;
				// Projects the screen centre to map coordinates, e.g. (540, 960) on a 1080x1920
				// screen. The round trip through Double.toString and Double.valueOf gives back the
				// same doubles.
				Point p = new Point(x/2, y/2);
				LatLng userLatLng = mBaiduMap.getProjection().fromScreenLocation(p);
				String lon = Double.toString(userLatLng.longitude);
				String lat = Double.toString(userLatLng.latitude);
				currentLatLng = new LatLng(Double.valueOf(lat),Double.valueOf(lon));
				// USER_LOCATION is now true, so TaxiTask takes its last branch and queries this
				// centre point.
				getTaxiList();
				
			}
		});
		
		
		mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar_yangj);
		
		//当前定位
		curr_location = (ImageView) findViewById(R.id.curr_location);
		curr_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// USER_LOCATION is not reset here, unlike in onResume.
				getCurrentGeoPoint();
			}
		});
		
		//预定打车
		btn_ordertime = (Button) findViewById(R.id.btn_ordertime);
		btn_ordertime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TaxiActivity.this, OrderTimeActivity.class);
				startActivity(intent);
				TaxiActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		//标题栏及打车按钮
		View v = findViewById(R.id.btn_title_left);
		v.setOnClickListener(this);
		v = findViewById(R.id.btn_title_record);
		v.setOnClickListener(this);
		v = findViewById(R.id.btn_curbook);
		v.setOnClickListener(this);
		v = findViewById(R.id.btn_furbook);
		v.setOnClickListener(this);
		
		//全部车，空闲车
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_taxi_title_center);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both choices redraw from the cached lists without rebuilding them (isChange
				// false). canvasItemiezd reads which button is checked to pick a list, and does
				// nothing while mTaxiList is null or empty.
				switch (checkedId) {
				case R.id.rb_all_taxi:
					canvasItemiezd(mTaxiList,false);
					
					break;
				case R.id.rb_empty_taxi:
					canvasItemiezd(mTaxiList,false);
					break;

				default:
					break;
				}
			}
		});
		// Any listener call this triggers draws nothing, because mTaxiList is still null.
		rg.check(R.id.rb_empty_taxi);
        
		//广告栏收起/展开
		view1 = (LinearLayout) findViewById(R.id.include);
		// The layout params are read once and set again after each handle toggle at the end of the
		// click.
		params = view1.getLayoutParams();
		iv = (ImageView) findViewById(R.id.handler);
		iv.setImageResource(R.drawable.up_on);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks a manual toggle so that the delayed automatic collapse is skipped.
				SIGN_ONCLICK = true;
				if(SIGN_HOLDER){
					SIGN_HOLDER = false;
					view1.startAnimation(hideAction);
					iv.setImageResource(R.drawable.down_on);
				}else{
					view1.startAnimation(showAction);
					v1.setVisibility(View.VISIBLE);
					SIGN_HOLDER = true;
					iv.setImageResource(R.drawable.up_on);
				}
				view1.setLayoutParams(params);
			}
		});
		
		// Sleeps off the main thread and only posts message 0, because the collapse has to touch
		// views on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					Log.e(TAG, "广告收缩睡眠2秒产生异常:" + e);
				}
				// 如果手动开始收缩则不发送收缩命令
				if (!SIGN_ONCLICK) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();

    }
	
	/**
	 * 地图初始化
	 */
    private void initMap() {
    		
    		mMapView = (MapView) findViewById(R.id.mv_taxi);
    		mBaiduMap = mMapView.getMap();
    		mBaiduMap.setMyLocationEnabled(true);
    		// Zoom 18 is applied before the 10 to 19 limits are set, and then the map is centred
    		// on initLatlng.
    		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
    		mBaiduMap.setMaxAndMinZoomLevel(10, 19);
    		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(initLatlng));
    		getAddress(initLatlng);
    		
    		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
    			public void onMapStatusChangeFinish(MapStatus status) {
    				// tv shows its previous text until the new centre's address arrives as message
    				// 100.
    				tv.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
    				currentLatLng = new LatLng(status.target.latitude,status.target.longitude);
    				getAddress(currentLatLng);
    			}

    			public void onMapStatusChange(MapStatus status) {
    				tv.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
    			}

    			// Both label and bar are hidden when a move starts, and onMapStatusChange then
    			// shows the bar while the map moves.
    			public void onMapStatusChangeStart(MapStatus status) {
    				tv.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
    			}
    		});
    		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {  
    			
    		    public boolean onMapPoiClick(MapPoi poi) {  
    		        return false;  
    		    }  
    		  
    		    // A tap moves currentLatLng to the tapped point without recentring the map.
    		    public void onMapClick(LatLng point) {
    				tv.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
    		    	currentLatLng = new LatLng(point.latitude,point.longitude);
    				getAddress(currentLatLng);
    		    }  
    		}); 
    		
	}
    
	/**
	 * 点击每一列表Item弹出对话框
	 * 
	 * @param interestAddress
	 *            点击的model
	 */
	@Override
	protected void showItemDialog(final InterestAddress interestAddress) {
		super.showItemDialog(interestAddress);
		View view = mLayoutInflater.inflate(R.layout.dialog_item, null);
		TextView name = (TextView) view.findViewById(R.id.tv_interest_name);
		name.setText(interestAddress.name);

		TextView address = (TextView) view.findViewById(R.id.tv_interest_address);
		address.setText(interestAddress.address);
		// The saved coordinates are shifted by fixed offsets here, e.g. a lat of "22.8" becomes
		// 22.803814. On confirm they also pass through converter as GPS coordinates before use.
		currentLatLng = new LatLng(Double.parseDouble(interestAddress.lat) + 0.003814,Double.parseDouble(interestAddress.lon) - 0.004076);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.look_detail_info)
				.setMessage("名称：" + interestAddress.name + "\n地址：" + interestAddress.address)
				.setPositiveButton("附近的士",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// With mInterestAddress set and USER_LOCATION false, TaxiTask
								// takes its middle branch and queries currentLatLng.
								USER_LOCATION = false;
								InterestSet.insertInterest(TaxiActivity.this, interestAddress, true);
								mInterestAddress = interestAddress;
								currentLatLng = converter(currentLatLng);
								mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
								getTaxiList();
								dialog.dismiss();
							}
						})
				.setNegativeButton("关闭窗口",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}
	
	/**
	 * 地图定位 在起点在经度或者纬度已经有值的情况进行处理
	 */
	@Override
	protected void geoPointOK() {
		// This only acts once mGeoPoint has a value. It then replaces both mGeoPoint (scaled by
		// 100000, as the other screens and the road status service read it) and currentLatLng
		// with the static Location coordinates and recentres the map.
		if (mGeoPoint != null) {
			mGeoPoint = new LatLng(Location.latGeo * 100000, Location.lonGeo * 100000);
			currentLatLng = new LatLng(Location.latGeo, Location.lonGeo);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentLatLng));
			getAddress(currentLatLng);
		}
	}
	
	@Override
	protected void rightGeoPointOK() {
		// Recentres first, so currentLatLng and mGeoPoint already hold the new location when the
		// fetch starts.
		geoPointOK();
		getTaxiList();
	}

	/* 周边出租车信息获取 */
	private class TaxiTask extends AsyncTask<Void, Void, Feed> {

		/**
		 * Chooses the query point from shared fields read on the worker thread: the located point
		 * when there is neither a saved address nor a tv tap, and currentLatLng otherwise.
		 */
		@Override
		protected Feed doInBackground(Void... params) {
			Feed nearTaxi = null;
			LatLng baiduLatLng;
			
			if(mInterestAddress == null && !USER_LOCATION){
				// mGeoPoint is stored scaled by 100000, so dividing restores degrees, e.g.
				// 2286631.8 gives 22.866318. This branch needs mGeoPoint to be set.
				baiduLatLng = new LatLng(mGeoPoint.latitude / 100000, mGeoPoint.longitude / 100000);
				Log.i(TAG, "百度定位模式");
				nearTaxi = ApiManager.getInstance().getNearTaxi(
						String.valueOf(baiduLatLng.longitude), 
						String.valueOf(baiduLatLng.latitude), mDistance);
				
			}else if(mInterestAddress != null && !USER_LOCATION){
				Log.i(TAG, "用户定位模式");
				nearTaxi = ApiManager.getInstance().getNearTaxi(
					currentLatLng.longitude+"", 
					currentLatLng.latitude + "", mDistance);
			}else {
				Log.i(TAG, "手动定位模式");
				// Reached after any tv tap, whether or not a saved address exists, because
				// USER_LOCATION true fails both earlier tests.
				nearTaxi = ApiManager.getInstance().getNearTaxi(
						String.valueOf(currentLatLng.longitude), 
						String.valueOf(currentLatLng.latitude), mDistance);
			}
			return nearTaxi;
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog is closed in onPostExecute, or in onPause when the task is cancelled.
			showProgressDialog(TaxiActivity.this, "正在加载周边出租车，请稍候...", "");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Feed result) {
			super.onPostExecute(result);
			dismissprogressdialog();
			// A missing Feed or missing error object counts as a network failure. An error
			// carrying both code and result means no taxis were found. Otherwise the list is kept.
			if (result == null || result.getError() == null) {
				showToast(getResources().getString(R.string.net_error));
			} else if (result.getError().code != null
					&& result.getError().result != null) {
				showToast(R.string.taxi_null);
			} else if (result.getList() != null) {
				mTaxiList = result.getList();
				// An empty list is stored but not drawn, so the markers from the previous fetch
				// stay on the map.
				if (mTaxiList.size() > 0) {
					canvasItemiezd(mTaxiList, true);
				}
			}
			// Once cleckTaxi is set, every completed fetch refreshes the address of currentLatLng.
			if (cleckTaxi) {				
				getAddress(currentLatLng);
				
			}
		}
	};
	/**
	 * 根据xy经纬度画各个车辆点
	 * 
	 * @param list
	 * @param isChange
	 */
	private void canvasItemiezd(List<NearTaxi> list, boolean isChange) {
		if (list != null && list.size() > 0) {
			// Clearing removes every overlay on the map before the chosen cached list is redrawn.
			// With isChange false, the lists from the last fetch are reused as they are.
			mBaiduMap.clear();
			if (isChange) {
				try {
					// Both lists are emptied before refilling, so markers from an earlier fetch do
					// not pile up.
					clearOverlay();
					LatLng latLng;
					for (NearTaxi taxi : list) {
						if (taxi != null) {
							// Status "0" markers go into both lists, while status "1" markers go
							// only into allTaxiOptions. initOverlay(0) draws emptyTaxiOptions
							// when rb_empty_taxi is checked, so the "empty" view shows status "0"
							// only. The other view shows both statuses.
							if ("0".equals(taxi.status)) {
								latLng = new LatLng(Double.parseDouble(taxi.lat),Double.parseDouble(taxi.lon));
								// Each taxi's lat and lon are treated as GPS coordinates and
								// converted before the marker is placed.
								latLng = converter(latLng);
								OverlayOptions options = new MarkerOptions()
										.position(latLng).icon(map_icon);
								addToAllTaxiOptions(options);
								addToEmptyTaxiOptions(options);
							} else if ("1".equals(taxi.status)) {
								latLng = new LatLng(Double.parseDouble(taxi.lat),
										Double.parseDouble(taxi.lon));
								latLng = converter(latLng);
								OverlayOptions options = new MarkerOptions()
										.position(latLng).icon(map_icon_mc);
								addToAllTaxiOptions(options);
							}
						}
					}
				} catch (Exception e) {
					// A bad number in one taxi ends the loop there. The markers built before it
					// are still drawn below.
					e.printStackTrace();
				}
			}
			RadioButton rb = (RadioButton) findViewById(R.id.rb_empty_taxi);
			if (rb.isChecked()) {
				initOverlay(0);
			} else {
				initOverlay(1);
			}

		}

	}
	/*
	 * 获取周边出租车列表
	 */
	private void getTaxiList() {
		if (checkNetWork()) {
			// A call made while a fetch is pending or running is dropped, not queued, and no fetch
			// starts without network.
			if (mTaxiTask == null
					|| mTaxiTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
				mTaxiTask = new TaxiTask();
				mTaxiTask.execute();
			}
		}
	}
	
	/**
	 * 获取地图当前位置的地址信息
	 * 
	 * @param latLng
	 */
	public void getAddress(LatLng latLng) {
		// msg is filled inside the callback and sent from there, so each call posts at most one
		// message.
		final Message msg = new Message();
		// 反Geo搜索
		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
		// A new GeoCoder is created on every call and replaces the one in mSearch, which is
		// destroyed first (its pending answer is dropped). onDestroy destroys the last one.
		if (mSearch != null) {
			mSearch.destroy();
		}
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// A failed or empty lookup posts nothing, so tv keeps its previous text.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				} else {
					try {
						String currResult;
						currResult = result.getAddress().trim();
		    			  // The prefix is exactly 10 characters, so it is stripped with
		    			  // substring(10). isNanning is what btn_curbook checks before starting an
		    			  // immediate booking.
		    			  if (currResult.startsWith("广西壮族自治区南宁市")) {
		    				  currResult = currResult.substring(10);
		    				  isNanning = true;
		    			  }else {
		    				  isNanning = false;
		    			  }
					    // The outer result field is written from the callback, so the tv tap and
					    // the booking screen see the newest address.
					    TaxiActivity.this.result = currResult;
					    msg.what = 100;
					    msg.obj = currResult;
					    handler.sendMessage(msg);
					} catch (Exception e) {
						// When reading the address throws, message 0 is posted, which runs the
						// banner-collapse branch of handler.
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			}
		});
		mSearch.reverseGeoCode(reverseGeoCodeOption.location(latLng));
	}
	
	/**
	 * 获取打车地址的安全通行卡
	 */
	@Override
	protected void onNFCMonitor(String result, String tagId) {
		// Uses the same guard as getTaxiList: one RFID task at a time, and only with network. A
		// scan made while a task is running is ignored.
		if (checkNetWork()) {
			if (mBaseRFIDAsync == null
					|| mBaseRFIDAsync.getStatus().equals(AsyncTask.Status.FINISHED)) {
				//刷安全通行卡请求调接口
				Location location = (Location) getApplication();
				mBaseRFIDAsync = new BaseRFIDAsyncTask(TaxiActivity.this,
						location, result, tagId, getSystemIMEI());
				mBaseRFIDAsync.execute();
			}
		}
	}
	
	public void addToEmptyTaxiOptions(OverlayOptions markerOptions) {
		// Null options are skipped, here and in addToAllTaxiOptions.
		if (markerOptions != null) {
			emptyTaxiOptions.add(markerOptions);
		}
	}

	public void addToAllTaxiOptions(OverlayOptions markerOptions) {
		if (markerOptions != null) {
			allTaxiOptions.add(markerOptions);
		}
	}
	
	public void clearOverlay() {
		if (emptyTaxiOptions != null) {
			emptyTaxiOptions.clear();
		}
		if (allTaxiOptions != null) {
			allTaxiOptions.clear();
		}
	}

	public void initOverlay(int starts) {
		// 0 draws only the status "0" markers and 1 draws all of them; any other value draws
		// nothing. The map is not cleared here, so callers must clear it first.
		if (starts == 0) {
			for (int i = 0; i < emptyTaxiOptions.size(); i++) {
				mBaiduMap.addOverlay(emptyTaxiOptions.get(i));
			}
		} else if (starts == 1) {
			for (int i = 0; i < allTaxiOptions.size(); i++) {
				mBaiduMap.addOverlay(allTaxiOptions.get(i));
			}
		}

	}
	/**
	 * 坐标转换，将GPS经纬度转为百度地图专用经纬度坐标
	 * 
	 * @param latLng
	 * @return
	 */
	protected LatLng converter(LatLng latLng) {
		// Marks the input as GPS and returns the point in Baidu map coordinates.
		CoordinateConverter converter = new CoordinateConverter();
	    converter.coord(latLng);
	    converter.from(CoordinateConverter.CoordType.GPS);
		return converter.convert();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The event is still passed to super after finish().
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		// Stays null for any id not listed. Only the three screen-opening cases reach
		// startActivity, because the left button and traffic return early.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return;
		case R.id.btn_traffic:
			// The traffic flag is the reverse of the layer's state: true means the next tap turns
			// traffic on. It starts true, so the first tap enables the layer.
			if (traffic) {
				traffic = false;
				mBaiduMap.setTrafficEnabled(true);
				btn_traffic.setBackgroundDrawable(getResources().getDrawable(R.drawable.bus_btn_traffic_hl));
			}else {
				traffic = true;
				mBaiduMap.setTrafficEnabled(false);
				btn_traffic.setBackgroundDrawable(getResources().getDrawable(R.drawable.bus_btn_traffic_n));
			}
			return;
		case R.id.btn_curbook:
			// The Nanning check runs before the location check. With no location yet and isNanning
			// still true, the second toast is the one shown.
			if (!isNanning) {
				showToast("抱歉，打车地点须在南宁市，请重新选择");
				return;
			}
			intent = new Intent(this, ImmediateActivity.class);
			if (currentLatLng == null) {
				showToast("您还未定位成功，无法进行即时打车");
				return;
			}
			// Packed as "latitude:longitude", e.g. "22.866318:108.300002".
			String latlon = new StringBuilder(String.valueOf(currentLatLng.latitude)).append(":")
					.append(currentLatLng.longitude).toString();
			intent.putExtra("latlon", latlon);
			// mInterestAddress is null when no saved address has been picked.
			intent.putExtra("address", mInterestAddress);
			intent.putExtra("result", result);
			break;
		case R.id.btn_furbook:
			intent = new Intent(this, BookTaxiActivity.class);
			break;
		case R.id.btn_title_record:
			intent = new Intent(this, RecordActivity.class);
			break;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

}
