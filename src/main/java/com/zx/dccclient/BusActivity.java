/*
 * Runs a bus-line search screen with an auto-collapsing ad banner, a search field that
 * autocompletes line names from the local database, a history list and a list of common lines.
 * onCreate builds the banner, then loads the lists from DatabaseManager, then wires the views;
 * initView depends on the lists initData has already loaded, and when no line names exist locally
 * an AsyncTask downloads them, stores them and calls initData again. Every search path resolves a
 * name with queryLines, hands the matches to the application object cast to Location, and opens
 * BusShowActivity or LineSelectActivity. The adapters read the activity's empty and commonbuslist
 * fields directly, so onResume and onRefresh update the lists and then only have to notify.
 */
package com.zx.dccclient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.model.BusLine;
import com.zx.dccclient.pager.MyViewPager;
import com.zx.dccclient.pager.ViewGroupListener;
import com.zx.dccclient.pager.ViewPagerAdapter;
import com.zxjpclient.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公交查询页面
 * 
 */
public class BusActivity extends NFCActivity implements View.OnClickListener {
	private ImageView add_busline_image;
	private TextView add_common_bus;
	
	/* 广告栏 */
	private MyViewPager myViewPager;
	private ImageView[] groups;
	private ViewPagerAdapter mViewPagerAdapter;
	
	private DatabaseManager mDatabaseManager= null;
	private Cursor cur = null;
	/**
	 * Backs the search field's dropdown adapter; initData fills this same list object, so the
	 * dropdown sees the line names without a new adapter.
	 */
	private List<String> list =new ArrayList<String>();
	/**
	 * Matches from the most recent search, shared with saveLine, which hands them to the
	 * application object.
	 */
	private List<BusLine> list_query = null;
	/**
	 * History rows, each a map whose "name" entry is the searched line name.
	 */
	private List<Map<String,Object>> empty = null;
	private List<Map<String,Object>> commonbuslist = null;
	private AllLineAsynTask mAllLineAsynTask = null;

	
	private ImageView iv_bus_query = null;
	private TextView iv_bus_empty = null;
	private ListView lv = null;
	private ListView lv_common_busline = null;
	private AutoCompleteTextView actv = null;
	private ArrayAdapter<String> arrAdapter = null;
	private final String TAG = BusActivity.class.getName();
	
	//执行隐藏动画后，该值为false
	private boolean SIGN_HOLDER = true;
	
	/**
	 * Set by a tap on the handle or by onDestroy so that the delayed auto-hide thread does not
	 * post its message afterwards.
	 */
	private boolean SIGN_ONCLICK;
	
	//线程睡眠2秒后，隐藏广告页面！
	private Handler handler = new Handler(){       
        @Override
        public void handleMessage(Message msg) {
            view1.startAnimation(hideAction);
            SIGN_HOLDER = false;
            iv.setImageResource(R.drawable.down_on);
        }
	};
	
	private Animation showAction;
	private Animation hideAction;
	private LinearLayout view1;
	private RelativeLayout.LayoutParams params;
	private ImageView iv;
	private int HEIGHT;
	
	private RelativeLayout none_busline_layout;
	private LinearLayout busling_layout;
	private ImageView delete_et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus);

		// 初始化广告栏
		initViewPager();
		// 初始化数据
		initData();
		// 初始化布局
		initView();
	}
	
	@Override
	protected void onResume() {
		// Both lists are reloaded before notifying, since another screen may have changed common
		// lines or history; the layouts swap so an empty common list shows the placeholder
		// instead.
		commonbuslist = mDatabaseManager.query_commonline();
		none_busline_layout.setVisibility(commonbuslist.size() == 0 ? View.VISIBLE : View.GONE);
		busling_layout.setVisibility(commonbuslist.size() == 0 ? View.GONE : View.VISIBLE);
		adapter2.notifyDataSetChanged();
		empty = mDatabaseManager.query_empty();
		adapter.notifyDataSetChanged();
		super.onResume();
		// Analytics page start and session resume, paired with the calls in onPause.
		MobclickAgent.onPageStart("公交查询");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公交查询");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Keeps the sleeping auto-hide thread from posting the hide message after the activity is
		// gone.
		SIGN_ONCLICK = true;	//手动触摸广告栏标志
		// Cancelling the download stops onPostExecute from touching the views of a destroyed
		// screen.
		if (mAllLineAsynTask != null) {
			mAllLineAsynTask.cancel(true);
			mAllLineAsynTask = null;
		}
		if (cur != null) {
			cur.close();
			cur = null;
		}
		if (mViewPagerAdapter!=null) {
			mViewPagerAdapter.onClose();
			mViewPagerAdapter = null;
		}
		cancelUpdateADTask();
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Called from onCreate and again after a successful download; each call makes a new
	 * DatabaseManager and appends all stored line names to list.
	 */
	private void initData() {
		mDatabaseManager = new DatabaseManager(getApplicationContext());
                // 先从数据库里找公交线路，如果没有，请求网络获取。
		list.addAll(mDatabaseManager.query_all());
		commonbuslist = mDatabaseManager.query_commonline();
                // 查询历史记录
		empty = mDatabaseManager.query_empty();
		// With no line names stored locally, the download is started; otherwise the local copy is
		// used as is.
		if (list.size() < 1){
			// 网络请求获取公交线路信息,并插入数据库
			getAllLineAsynTask();
		}else {
			Log.i(TAG,"公交线路表当中存在数据");
		}
	}
	
	/**
	 * 初始化广告栏  
	 */
	public List<String> imgs; 
	private void initViewPager() {
		imgs = new ArrayList<String>();
		// Banner image keys are "5_1" through "5_6", six pages in all, and one indicator dot is
		// made per key.
		for(int i=1;i<=6;i++) {
			imgs.add("5_"+i);
		}
		
		getUpdateADTask("5");
		
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// 广告的小圆点
		groups = new ImageView[imgs.size()];
		for (int i = 0; i < groups.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(20, 20));
			iv.setPadding(20, 0, 20, 20);
			groups[i] = iv;
			// The first dot starts with banner_off and every other dot with banner_on;
			// ViewGroupListener receives the same array to switch them as pages change.
			if (i != 0) {
				groups[i].setBackgroundResource(R.drawable.banner_on);
			} else
				groups[i].setBackgroundResource(R.drawable.banner_off);
			viewGroup.addView(groups[i]);
		}
		myViewPager = (MyViewPager) findViewById(R.id.viewPager);
		mViewPagerAdapter = new ViewPagerAdapter(getApplicationContext(),myViewPager,imgs);
		myViewPager.setAdapter(mViewPagerAdapter);
		myViewPager.setOnPageChangeListener(new ViewGroupListener(groups));
	}
	
	private void initView() {
		add_busline_image = (ImageView) findViewById(R.id.add_busline_image);
		add_busline_image.setOnClickListener(this);
		
		delete_et = (ImageView) findViewById(R.id.delete_et);
		delete_et.setOnClickListener(this);
		
		busling_layout = (LinearLayout) findViewById(R.id.busling_layout);
		none_busline_layout = (RelativeLayout) findViewById(R.id.none_busline_layout);
		
		// A null list is treated like an empty one and shows the placeholder layout.
		if (commonbuslist!=null) {
			if (commonbuslist.size()==0) {
				none_busline_layout.setVisibility(View.VISIBLE);
				busling_layout.setVisibility(View.GONE);
			}else {
				busling_layout.setVisibility(View.VISIBLE);
				none_busline_layout.setVisibility(View.GONE);
			}
		} else {
			none_busline_layout.setVisibility(View.VISIBLE);
			busling_layout.setVisibility(View.GONE);
		}
		
		final View incView = findViewById(R.id.inc);
		// The show animation moves the bar from 93.75% of its own height above its place down to
		// it; for a 160 px tall bar it starts 150 px higher.
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-0.9375f, Animation.RELATIVE_TO_SELF, 0.0f);
		showAction.setDuration(500);

		// The hide animation moves the bar up by 93.75% of its height; its listener hides the inc
		// view only once the movement ends.
		hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -0.9375f);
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
		add_common_bus = (TextView) findViewById(R.id.add_common_bus);
		add_common_bus.setOnClickListener(this);
		
		lv = (ListView) findViewById(R.id.lv_bus_empty);
		adapter = new myBusLineAdapter(getApplicationContext(), empty);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// A history name that resolves to one line is inserted into history again before
				// BusShowActivity opens; several matches go to LineSelectActivity without a
				// history insert.
				String result = empty.get(position).get("name").toString();
				if (!result.equals("")) {
					list_query = queryLines(result);
					if (list_query.size()>=1) {
						Location l = (Location)getApplication();
						l.setList(list_query);
						Intent intent = new Intent();
						if (list_query.size()==1){
							mDatabaseManager.insert_empty(result);
							intent.setClass(BusActivity.this, BusShowActivity.class);
							System.out.println("公交车busShow");
						}
						else{
							intent.setClass(BusActivity.this,LineSelectActivity.class);
							System.out.println("线路LineSelect");
						}
						// History is reloaded before the next activity starts, so the list is
						// current when the user returns.
						onRefresh();
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					} else {
						showToast("没有查询到该条线路信息");
					}
				}
			}
		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// The name is taken at long-press time, so confirm deletes this entry.
				final String name = empty.get(position).get("name").toString();
				CustomDialog.Builder builder = new CustomDialog.Builder(BusActivity.this);
				builder.setTitle("提示");
				builder.setMessage("要删除这一条历史记录信息吗？");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mDatabaseManager.delete_empty(name);
								onRefresh();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				// The long press is consumed, so no item click follows it.
				return true;
			}
		});
		
		
		lv_common_busline = (ListView) findViewById(R.id.lv_common_busline);

		adapter2 = new myCommonBusLineAdapter(getApplicationContext(), commonbuslist);
		lv_common_busline.setAdapter(adapter2);
		lv_common_busline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
					// Same flow as a history tap, but keyed on the common-line name.
					String result = commonbuslist.get(position).get("name").toString();
					if (!result.equals("")) {
						list_query = queryLines(result);
						if (list_query.size()>=1) {
							Location l = (Location)getApplication();
							l.setList(list_query);
							Intent intent = new Intent();
							if (list_query.size()==1){
								mDatabaseManager.insert_empty(result);
								intent.setClass(BusActivity.this, BusShowActivity.class);
								System.out.println("公交车busShow");
							}
							else{
								intent.setClass(BusActivity.this,LineSelectActivity.class);
								System.out.println("线路LineSelect");
							}
							onRefresh();
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
						} else {
							showToast("没有查询到该条线路信息");
						}
				
					}
			}
		});
		
		actv = (AutoCompleteTextView) findViewById(R.id.et_bus_line);
		arrAdapter = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_dropdown_item_1line, list);
		actv.setAdapter(arrAdapter);

		/** 查询表里的匹配数据，放入数组中 */
		actv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field holds non-blank text.
				if ("".equals(actv.getText().toString().trim())) {
					delete_et.setVisibility(View.GONE);
				}else {
					delete_et.setVisibility(View.VISIBLE);
				}
				// Entries matching the trimmed text replace the dropdown adapter's entries, and the text
				// is filtered again over them, as the field filtered it before this watcher ran.
				arrAdapter.clear();
				arrAdapter.addAll(mDatabaseManager.query_adapter(s.toString().trim()));
				arrAdapter.getFilter().filter(s);
			}
		});

		actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/** 当点击时，选中list中的项时触发这个事件 */
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The dropdown rows use simple_dropdown_item_1line, so each row view is a TextView
				// holding the line name.
				TextView tv=(TextView)view;
	
				// 取出要查询的线路名
				String result_query = tv.getText().toString();
				list_query = queryLines(result_query);
					
				// With several matches only the first is kept, so a dropdown choice always opens
				// BusShowActivity and never the selection screen.
				if (list_query.size()>=1) {
					Intent intent = new Intent();
					if (list_query.size()==1) {	//只有一条线路
						saveLine();
						intent.setClass(BusActivity.this, BusShowActivity.class);
					} else {	//多条线路,只保留第一条
						BusLine busLine = list_query.get(0);
						list_query.clear();
						list_query.add(busLine);
						saveLine();
						intent.setClass(BusActivity.this, BusShowActivity.class);
					}
					// Cleared only after saveLine, which reads the field's text as the history
					// entry.
					actv.setText("");
					onRefresh();
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				} else {
					showToast("没有查询到该条线路信息");
				}

			}
		});
		
		iv_bus_query = (ImageView) findViewById(R.id.iv_bus_query);
		iv_bus_query.setOnClickListener(this);
		iv_bus_empty = (TextView) findViewById(R.id.iv_bus_empty);
		iv_bus_empty.setOnClickListener(this);
		
		view1 = (LinearLayout) findViewById(R.id.include);
		params = (RelativeLayout.LayoutParams) view1.getLayoutParams();
		iv = (ImageView) findViewById(R.id.handler);
		iv.setImageResource(R.drawable.up_on);
		// Each tap toggles the bar: while shown it plays the hide animation, otherwise the show
		// animation, and the inc view is made visible at once so the bar can slide in.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SIGN_ONCLICK = true;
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
				// Setting the stored layout params again requests a new layout pass for the bar.
				view1.setLayoutParams(params);
			}
		});
		
		// Waits two seconds off the main thread, then posts the hide through the handler unless
		// the handle was tapped or the activity destroyed in the meantime.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
				Thread.sleep(2000);	//睡眠2秒隐藏广告栏
				} catch (InterruptedException e) {
					Log.e(TAG,"广告收缩睡眠2秒产生异常:"+e);
				}
				if (!SIGN_ONCLICK) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();	
	}
	
	/**
	 * Returns the stored lines matching the name; callers treat an empty result as not found.
	 */
	private List<BusLine> queryLines(String result){
		return mDatabaseManager.query_line(result);
	}
	
	@Override
	protected void onClickAlertDialog(int id) {
		getAllLineAsynTask();
		
	}

	private void getAllLineAsynTask() {
		// Starts a download only when checkNetWork passes and no task is pending or running; a
		// call while the current task is RUNNING is ignored.
		if (checkNetWork()&& (mAllLineAsynTask== null || mAllLineAsynTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
			mAllLineAsynTask = new AllLineAsynTask();
			mAllLineAsynTask.execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Both the add icon and the add text open CommonBusLineActivity, where common lines are
		// managed.
		case R.id.add_busline_image:
			intent.setClass(BusActivity.this, CommonBusLineActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		case R.id.add_common_bus:
			intent.setClass(BusActivity.this, CommonBusLineActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		// Clearing the field also hides this icon through the text watcher.
		case R.id.delete_et:
			actv.setText("");
			break;
		case R.id.iv_bus_query:
			// Blank input shows a prompt; one match is saved to history and shown, while several
			// are handed over for LineSelectActivity and not added to history.
			String result = actv.getText().toString().trim();
			if (!result.equals("")) {	
				list_query = queryLines(result);
				if (list_query.size()>=1) {
					if (list_query.size()==1) {
						saveLine();
						intent.setClass(BusActivity.this, BusShowActivity.class);
					} else {	//多条线路,需要跳转到选择方向的页面
						Location l = (Location)getApplication();
						l.setList(list_query);
						intent.setClass(BusActivity.this, LineSelectActivity.class);
					}
					onRefresh();
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				}else {
					showToast("没有查询到该条线路信息");
				}
			} else {
				showToast("请输入查询线路");
			}
			
			break;
		case R.id.iv_bus_empty:
			CustomDialog.Builder builder = new CustomDialog.Builder(BusActivity.this);
			builder.setTitle("提示");
			builder.setMessage("要删除所有历史记录信息吗？");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Deletes every history row, then reloads the in-memory list so the
							// history view empties.
							mDatabaseManager.delete_empty();
							onRefresh();
							showToast("您清空了历史记录信息");
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		}
	}
	
	private myBusLineAdapter adapter = null;
	private myCommonBusLineAdapter adapter2 = null;
	/**
	 * Binds the history rows; getCount and getView read the activity's empty field rather than the
	 * constructor argument, so reassigning that field takes effect on the next
	 * notifyDataSetChanged.
	 */
	public class myBusLineAdapter extends BaseAdapter {
		private Map<String, ViewHolder> views;
		private Context mContext;
		public myBusLineAdapter(Context context, List<Map<String,Object>> data) {
			this.mContext = context;
			views = new HashMap<String, ViewHolder>();
		}
		@Override
		public int getCount() {
			return empty.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself; the click handlers index empty directly instead of
			// using this.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = empty.get(position);
			ViewHolder viewHolder;
			// Views are recycled: a new row inflates item_bus_line_start, item_bus_line_end and
			// item_bus_line_ll once and keeps them in a ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bus_empty,
						null);
				viewHolder = new ViewHolder();
				viewHolder.item_bus_line_start = (TextView) convertView
						.findViewById(R.id.item_bus_line_start);
				viewHolder.item_bus_line_end = (TextView) convertView
						.findViewById(R.id.item_bus_line_end);
				viewHolder.item_bus_line_ll = (LinearLayout) convertView
						.findViewById(R.id.item_bus_line_ll);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (myBusLineAdapter.ViewHolder) convertView.getTag();
			}

			// A well-formed name splits on spaces into exactly three tokens, for example "A x B"
			// -> ["A","x","B"]. The first token is shown as the start and the third as the end.
			// Any other token count shows the first token and no end.
			String[] busline = map.get("name").toString().split(" ");
			if (busline.length==3) {	//线路名字规范数据
				viewHolder.item_bus_line_start.setText(busline[0]);
				viewHolder.item_bus_line_end.setText(busline[2]);
			} else {
				viewHolder.item_bus_line_start.setText(busline[0]);
				viewHolder.item_bus_line_end.setText("");
			}
			return convertView;
		}
		protected class ViewHolder {
			protected TextView item_bus_line_end;
			protected TextView item_bus_line_start;
			protected LinearLayout item_bus_line_ll;
		}
	}
	
	/**
	 * Binds the common-line rows the same way, reading the activity's commonbuslist field on every
	 * call.
	 */
	public class myCommonBusLineAdapter extends BaseAdapter {
		private Map<String, ViewHolder> views;
		private Context mContext;
		public myCommonBusLineAdapter(Context context, List<Map<String,Object>> data) {
			this.mContext = context;
			views = new HashMap<String, ViewHolder>();
		}
		@Override
		public int getCount() {
			return commonbuslist.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> map = commonbuslist.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bus_empty,
						null);
				viewHolder = new ViewHolder();
				viewHolder.item_bus_line_start = (TextView) convertView
						.findViewById(R.id.item_bus_line_start);
				viewHolder.item_bus_line_end = (TextView) convertView
						.findViewById(R.id.item_bus_line_end);
				viewHolder.item_bus_line_ll = (LinearLayout) convertView
						.findViewById(R.id.item_bus_line_ll);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (myCommonBusLineAdapter.ViewHolder) convertView.getTag();
			}

			// Same three-token rule as the history rows; an empty name splits into one empty
			// token, so both labels come out blank.
			String[] busline = map.get("name").toString().split(" ");
			if (busline.length==3) {	//线路名字规范数据
				viewHolder.item_bus_line_start.setText(busline[0]);
				viewHolder.item_bus_line_end.setText(busline[2]);
			} else {
				viewHolder.item_bus_line_start.setText(busline[0]);
				viewHolder.item_bus_line_end.setText("");
			}
			return convertView;
		}
		protected class ViewHolder {
			protected TextView item_bus_line_end;
			protected TextView item_bus_line_start;
			protected LinearLayout item_bus_line_ll;
		}
	}
	
	/**
	 * Refills the existing history list in place instead of replacing it, then notifies only the
	 * history adapter.
	 */
	private void onRefresh() {
		empty.clear();
		empty.addAll(mDatabaseManager.query_empty());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Requires list_query to hold the chosen matches and the search field to still hold the
	 * searched name, which is stored as the history entry.
	 */
	private void saveLine() {
		Location l = (Location)getApplication();
		l.setList(list_query);
		mDatabaseManager.insert_empty(actv.getText().toString().trim());
		onRefresh();
	}
	
	/**
	 * Downloads all bus lines; the progress dialog shown before the request is dismissed first in
	 * onPostExecute, whatever the outcome.
	 */
	private class AllLineAsynTask extends AsyncTask<Void, Void, Feed> {
		// 首先调用这个方法.对界面的初始化.一般是在这里显示进度条.
		@Override
		protected void onPreExecute() {
			showProgressDialog(BusActivity.this, "正在加载公交线路信息，请稍候...", "");
			super.onPreExecute();
		}

		// 这个方法.就不是在主线程的方法了.而是一个单独的线程.因此不能在这个方法里面对UI进行操作.只能在 onPreExecute和
		// onPostExecute方法里操作.
		@Override
		protected Feed doInBackground(Void... params) {
			return ApiManager.getInstance().getAllLine();
		}

		// 线程执行完成之后就会执行到这一步.这个方法就是运行在 ui 线程的了.我们可以在这里对界面进行操作了.
		@Override
		protected void onPostExecute(Feed result) {
			dismissprogressdialog();
			super.onPostExecute(result);
			// A null feed or a feed with no list counts as a network failure and only shows the
			// error text.
			if (result != null && result.getList() != null) {
				// The update time is saved, as current milliseconds in string form, only when
				// insert_line reports 1.
				if (mDatabaseManager.insert_line(result.getList())==1) {	//插入操作
					SharePreferenceManager.setUpDate_Time(getApplicationContext(), System.currentTimeMillis()+"");	//如果公交线路更新成功，将当前时间作为更新时间
				}
				// Reloads line names, common lines and history from the database, then refreshes
				// the dropdown built on the same list object.
				initData();
				arrAdapter.notifyDataSetChanged();
			} else {
				showToast(getResources().getString(R.string.net_error));
			}
		}
	}
	
}
