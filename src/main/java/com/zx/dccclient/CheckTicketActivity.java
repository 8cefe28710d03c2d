/*
 * Runs the ticket search screen: a radio group fills the date field with today, tomorrow or the
 * day after, a city picker activity fills the destination, and a spinner picks one station or all
 * of them. The search button starts a GetCheckTicketAsyncTask, which calls the web service through
 * getPullXML, parses the XML with one of two SAX handlers, and hands the rows to myHandler as
 * message 3 (all stations) or 4 (one station). The handler relabels the header columns and
 * installs a MyDateAdapter, whose rows reuse the task's own date, destination and station strings
 * and whose details button opens the details activity. An ad pager is also set up, and a panel
 * collapses by itself two seconds after creation unless its handle was tapped first; SIGN_ONCLICK
 * and SIGN_HOLDER carry that state between the timer thread, the handle and onDestroy.
 */
package com.zx.dccclient;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.PullXML;
import com.zx.clcwclient.api.PullXML_childrid;
import com.zx.clcwclient.api.WebServiceAPI;
import com.zx.dccclient.model.BaseDate;
import com.zx.dccclient.pager.MyViewPager;
import com.zx.dccclient.pager.ViewGroupListener;
import com.zx.dccclient.pager.ViewPagerAdapter;
import com.zxjpclient.view.CustomerSpinner;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/***
 * 车票查询的Activity
 * 
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class CheckTicketActivity extends NFCActivity {
	// The tag is this instance's toString, so log lines from two instances of the activity can be
	// told apart.
	private final String TAG = this.toString();
	private TextView week_tv;
	private ArrayAdapter<String> stationAdapter = null;
	private TextView textView1, textView2, textView3, textView4, textView5,
			textView6;
	private ListView main_listView;
	private ArrayList<String> stations;
	LayoutInflater layoutInflater = null;
	private String station_type = null;
	CustomerSpinner station_spinner = null;
	private TextView checkedit1, checkedit4;
	private EditText checkedit2, checkedit3;
	private GetCheckTicketAsyncTask mGetCheckTicketAsyncTask;
	private static final int DATE_DIALOG = 0;
	private Calendar c = null;
	// Holds the yyyy-MM-dd text last written by the radio group; checkedit4 shows the same value
	// and is what the search actually reads.
	private String choice = "";
	// Set by getDate to the weekday name for the chosen day, then copied into week_tv by the radio
	// listener.
	private String date;
	private LinearLayout view1;
	private RelativeLayout.LayoutParams params;
	private int HEIGHT;
	private Animation showAction;
	private Animation hideAction;
	private ImageView iv;
	// Set by a handle tap or by onDestroy; once true, the two-second timer thread no longer asks
	// the handler to collapse the panel.
	private boolean SIGN_ONCLICK;
	BaseDate mc = null;
	View top_view;
	// Written by getView from the row position; its parity picks the row's background colour.
	private int colordode = 0;
	private boolean SIGN_HOLDER = true;// 判断页面格是否隐藏标识

	// viewpage相关
	private ViewPagerAdapter mViewPagerAdapter;
	private MyViewPager myViewPager;
	private ImageView[] groups;
	private ImageView city_add_btn;
	public List<String> imgs;

	// 处理广告收缩和查询结果
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			// Sent only by the timer thread in init_spinner: collapses the panel and flips the
			// handle icon to the down arrow.
			case 1:
				view1.startAnimation(hideAction);
				SIGN_HOLDER = false;
				iv.setImageResource(R.drawable.down_on);
				break;

			// All-stations result: five labelled columns and a blank sixth, matching adapter type
			// 1 where the last cell holds the details button.
			case 3: {
				if (msg.obj != null) {
					List<BaseDate> resutl_list = (List<BaseDate>) msg.obj;
					textView1.setText("发车日期");
					textView2.setText("起点");
					textView3.setText("终点");
					textView4.setText("发车站");
					textView5.setText("剩余票数");
					textView6.setText("");
					main_listView.setAdapter(new MyDateAdapter(resutl_list,
							CheckTicketActivity.this, 1));
				}
			}
				break;
			// Single-station result: six labelled columns matching adapter type 2, where the last
			// cell shows the remaining tickets instead of a details button.
			case 4: {// 选择车站后得到的结果集
				if (msg.obj != null) {
					List<BaseDate> resutl_list = (List<BaseDate>) msg.obj;
					textView1.setText("发车日期");
					textView2.setText("时间");
					textView3.setText("起点");
					textView4.setText("终点");
					textView5.setText("发车站");
					textView6.setText("剩余票数");
					main_listView.setAdapter(new MyDateAdapter(resutl_list,
							CheckTicketActivity.this, 2));
				}
			}
				break;

			default:
				break;
			}
		}

	};

	// 广告界面填充
	private void initViewPager() {
		// Six ad slot keys; their count fixes how many indicator dots are built below and is
		// passed as the pager's content.
		imgs = new ArrayList<String>();
		imgs.add("4_1");
		imgs.add("4_2");
		imgs.add("4_3");
		imgs.add("4_4");
		imgs.add("4_5");
		imgs.add("4_6");

		// 开启广告数据更新
		getUpdateADTask("4");
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);

		groups = new ImageView[imgs.size()];
		for (int i = 0; i < groups.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(20, 20));
			iv.setPadding(20, 0, 20, 20);
			groups[i] = iv;
			// The first dot gets banner_off and every other dot banner_on, marking page 0 as
			// current; ViewGroupListener gets the same array to update the dots on page changes.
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

		// 设置适配器
		myViewPager.setAdapter(mViewPagerAdapter);
		myViewPager.setOnPageChangeListener(new ViewGroupListener(groups));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计
		MobclickAgent.onPageStart("车票查询");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计
		MobclickAgent.onPageEnd("车票查询");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkticket);
		// The pager is built before init_spinner, and init_spinner must run before any search
		// because it finds every view the task and adapter use.
		initViewPager();
		init_spinner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pending two-second thread from posting the collapse message after the activity
		// is gone.
		SIGN_ONCLICK = true;
		if (mViewPagerAdapter != null) {
			mViewPagerAdapter.onClose();
			mViewPagerAdapter = null;
		}
		cancelUpdateADTask();

		System.gc();
	}

	// Turns today plus numbers days into a Chinese weekday name stored in date.
	// Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so adding the offset mod 7 wraps back
	// into that range, with 0 mapped to 7.
	private void getDate(int numbers) {

		Date myDate = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(myDate);

		// Example: today Friday (6) with numbers 2 gives 8 % 7 = 1, Sunday; today Saturday (7)
		// with numbers 0 gives 0, which becomes 7, Saturday.
		int weekday = (c.get(Calendar.DAY_OF_WEEK) + numbers) % 7;

		if (weekday == 0) {
			weekday = 7;
		}

		if (2 == weekday) {
			date = "星期一";
		} else if (weekday == 3) {
			date = "星期二";
		} else if (weekday == 4) {
			date = "星期三";
		} else if (weekday == 5) {
			date = "星期四";
		} else if (weekday == 6) {
			date = "星期五";
		} else if (weekday == 7) {
			date = "星期六";
		} else if (weekday == 1) {
			date = "星期日";
		}
	}

	/***
	 * 初始化Spinner的值
	 */
	private void init_spinner() {

		final View v1 = findViewById(R.id.inc);
		// Slides in from 0.9375 of its own height above its place down to its place; hideAction
		// does the reverse, both over 500 ms.
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-0.9375f, Animation.RELATIVE_TO_SELF, 0.0f);
		showAction.setDuration(500);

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

			// The inc view is only hidden once the slide-up finishes; the handle sets it visible
			// again before the show animation starts.
			@Override
			public void onAnimationEnd(Animation animation) {
				v1.setVisibility(View.GONE);
			}
		});
		hideAction.setDuration(500);

		week_tv = (TextView) findViewById(R.id.week_tv);

		textView1 = (TextView) super.findViewById(R.id.textView5);
		textView2 = (TextView) super.findViewById(R.id.textView6);
		textView3 = (TextView) super.findViewById(R.id.textView7);
		textView4 = (TextView) super.findViewById(R.id.textView8);
		textView5 = (TextView) super.findViewById(R.id.textView9);
		textView6 = (TextView) super.findViewById(R.id.textView10);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		station_spinner = (CustomerSpinner) super
				.findViewById(R.id.checkticket_spinner);
		checkedit1 = (TextView) super.findViewById(R.id.checkticket_edittext1);
		checkedit2 = (EditText) super.findViewById(R.id.checkticket_edittext2);
		checkedit3 = (EditText) super.findViewById(R.id.checkticket_edittext3);
		checkedit4 = (TextView) super.findViewById(R.id.checkticket_edittext4);

		RadioGroup rGroup = (RadioGroup) this.findViewById(R.id.chepiaorg);
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		// Each option writes the date as yyyy-MM-dd into checkedit4 and the weekday into week_tv;
		// 86400000 ms is one day, so option 2 adds one day and option 3 two days to the current
		// time.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup arg0, int option) {
				switch (option) {
				case R.id.chepiaorb1:// 当天
					choice = simpleDateFormat.format(System
							.currentTimeMillis());
					getDate(0);
					checkedit4.setText(choice);
					week_tv.setText(date);
					break;
				case R.id.chepiaorb2:// 明天
					choice = simpleDateFormat.format(System
							.currentTimeMillis() + 86400000);

					getDate(1);
					checkedit4.setText(choice);
					week_tv.setText(date);
					break;
				case R.id.chepiaorb3:// 后天

					choice = simpleDateFormat.format(System.currentTimeMillis()
							+ 86400000 + 86400000);

					getDate(2);
					checkedit4.setText(choice);
					week_tv.setText(date);
					break;
				default:
					break;
				}
			}
		});

		// Checking the first option fires the listener above, so the date field and weekday label
		// start out filled with today.
		rGroup.check(R.id.chepiaorb1);

		main_listView = (ListView) super.findViewById(R.id.main_listView);
		main_listView.setFocusable(true);
		main_listView.setFocusableInTouchMode(true);
		main_listView.setOnItemClickListener(new MainListViewOnCliklistener());

		// The first entry is the all-stations choice; the search code compares against these exact
		// strings, so renaming one changes which query is sent.
		stations = new ArrayList<String>();
		stations.add("所有");
		stations.add("埌东站");
		stations.add("安吉站");
		stations.add("西乡塘站");
		stations.add("江南站");
		stations.add("金桥站");
		station_spinner.setList(stations);
		stationAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, stations);
		stationAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		station_spinner.setAdapter(stationAdapter);
		station_spinner.getSelectedItem().toString();
		view1 = (LinearLayout) findViewById(R.id.include);
		// Captured once here and set back on the panel after every handle tap.
		params = (RelativeLayout.LayoutParams) view1.getLayoutParams();// 获取布局相对父布局参数
		iv = (ImageView) findViewById(R.id.handler);
		iv.setImageResource(R.drawable.up_on);

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap toggles the panel: SIGN_HOLDER true means it is shown, so a tap hides
				// it, otherwise it shows it again.
				SIGN_ONCLICK = true;
				if (SIGN_HOLDER) {
					SIGN_HOLDER = false;
					view1.startAnimation(hideAction);
					iv.setImageResource(R.drawable.down_on);
				} else {
					view1.startAnimation(showAction);
					v1.setVisibility(View.VISIBLE);
					SIGN_HOLDER = true;
					iv.setImageResource(R.drawable.up_on);
				}
				view1.setLayoutParams(params);
			}
		});

		city_add_btn = (ImageView) findViewById(R.id.city_add_btn);
		city_add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CheckTicketActivity.this, CityActivity.class);
				// The city picker's answer comes back through onActivityResult, which writes it
				// into the destination field.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		// Waits two seconds off the UI thread, then asks myHandler to collapse the panel, unless
		// the handle was tapped or the activity destroyed in the meantime.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);// 睡眠2秒
				} catch (InterruptedException e) {
					Log.e(TAG, "广告收缩睡眠2秒产生异常:" + e);
				}
				if (!SIGN_ONCLICK) {
					myHandler.sendEmptyMessage(1);
				}
			}
		}).start();

	}

	/***
	 * 点击Button方法
	 * 
	 * @param view
	 */
	public void checkticket_button(View view) {
		// An empty destination or an empty date field shows a toast and sends nothing; otherwise
		// the all-stations choice selects query type 1 and any single station type 2.
		switch (view.getId()) {
		case R.id.btn_checkticket_back:// 返回主界面
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.seekticket_button:// 查询车票

			// The destination is checked before the date.
			if (checkedit2.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入目的地", Toast.LENGTH_LONG).show();
			} else if (checkedit4.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请选择出发时间", Toast.LENGTH_LONG).show();
			} else {
				if (station_spinner.getSelectedItem().toString().equals("所有")) {
					getCheckTicketAsyncTask(1);
				} else {
					getCheckTicketAsyncTask(2);
				}
			}
			break;

		default:
			break;
		}
	}

	/***
	 * datepaket控件
	 * 
	 * @param id
	 * @return
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		// The picker opens on today's date. Its month index is zero-based, so index 2 is written
		// as 3, and neither month nor day is zero-padded, unlike the yyyy-MM-dd text the radio
		// group writes.
		case DATE_DIALOG:
			c = Calendar.getInstance();
			d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker datepiker, int y, int m,
						int d) {

					checkedit4.setTextSize(13);
					checkedit4.setText(new StringBuilder().append(y)
							.append("-").append((m + 1)).append("-").append(d));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));

			break;

		default:
			break;
		}
		return d;
	}

	/***
	 * 点击Button调用方法
	 * 
	 * @param main_type
	 */
	private void getCheckTicketAsyncTask(int main_type) {
		// Nothing runs without a network; a new task is made only when none exists or the last one
		// has finished, so taps while a query is in flight are ignored.
		if (checkNetWork()) {
			if (mGetCheckTicketAsyncTask == null
					|| mGetCheckTicketAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				mGetCheckTicketAsyncTask = new GetCheckTicketAsyncTask(
						main_type);
				mGetCheckTicketAsyncTask.execute();
			}
		}
	}

	/***
	 * 线程获取数据
	 * 
	 */
	private class GetCheckTicketAsyncTask extends
			AsyncTask<Void, Void, List<BaseDate>> {
		List<BaseDate> lsit = null;
		int main_type;
		// The date, destination and station this query sends; its rows show these values.
		String date_time, endname, station;

		public GetCheckTicketAsyncTask(int i) {
			main_type = i;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(CheckTicketActivity.this, "正在请求数据，请稍候...", "");
			super.onPreExecute();
		}

		@Override
		protected List<BaseDate> doInBackground(Void... params) {

			// Maps the spinner label to the station code the service expects: empty for all
			// stations, "1" to "5" for single stations. The all-stations case parses with handler
			// type 1, every other case with type 2.
			lsit = new ArrayList<BaseDate>();

			date_time = checkedit4.getText().toString();
			endname = checkedit2.getText().toString();
			station = station_spinner.getSelectedItem().toString();
			if (station.equals("所有")) {// 所有
				station_type = "";
				lsit = getPullXML("LWSP", endname, date_time, station_type, 1);
			} else if (station.equals("埌东站")) {// 1
				station_type = "1";
				lsit = getPullXML("LWSP", endname, date_time, station_type, 2);
			} else if (station.equals("江南站")) {// 2
				station_type = "2";
				lsit = getPullXML("LWSP", endname, date_time, station_type, 2);
			} else if (station.equals("安吉站")) {// 3
				station_type = "3";
				lsit = getPullXML("LWSP", endname, date_time, station_type, 2);
			} else if (station.equals("西乡塘站")) {// 4
				station_type = "4";
				lsit = getPullXML("LWSP", endname, date_time, station_type, 2);
			} else if (station.equals("金桥站")) {// 5
				station_type = "5";
				lsit = getPullXML("LWSP", endname, date_time, station_type, 2);
			}
			Log.i(TAG, "得到输入框的数据:" + endname + "---" + date_time + "----"
					+ station_type);
			return lsit;
		}

		@Override
		protected void onPostExecute(List<BaseDate> result) {
			dismissprogressdialog();
			super.onPostExecute(result);
			// A null list means the service answered "Error", sent nothing, or parsing threw
			// before the list was set; that case shows the network error string. An empty list
			// still goes to the handler and yields an empty table.
			if (result != null && main_type == 1) {
				Message result_msg = new Message();
				result_msg.obj = result;
				result_msg.what = 3;
				myHandler.sendMessage(result_msg);

			} else if (result != null && main_type == 2) {
				Message result_msg = new Message();
				result_msg.obj = result;
				result_msg.what = 4;
				myHandler.sendMessage(result_msg);
			} else {
				showToast(getResources().getString(R.string.net_error));
			}
		}

	}

	// Fetches the raw XML from WebServiceAPI and parses it with a SAX reader. It returns null when
	// the reply is null or "Error", or when parsing throws before the list is assigned.
	public List<BaseDate> getPullXML(String verify, String endname,
			String startdate, String Station, int type) {

		List<BaseDate> list = null;
		String xml = null;
		WebServiceAPI mWebServiceAPI = new WebServiceAPI();
		xml = mWebServiceAPI
				.getHttpMainDate(verify, endname, startdate, Station);
		Log.i(TAG, "服务器返回的数据:" + xml);
		if ("Error".equals(xml)) {
		} else if (xml != null) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();// 获取实例工厂
				SAXParser parser = factory.newSAXParser();// 从工厂中获取SAX
				XMLReader xmlReader = parser.getXMLReader();// 获取XMLReader
				// 不解析外部实体
				try {
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// 解析器不支持这些特性
				}
				if (type == 1) {// 大全部的时候
					PullXML helperHandler = new PullXML();// 新建事件处理器
					xmlReader.setContentHandler(helperHandler);
					xmlReader.setContentHandler(helperHandler);
					StringReader sr = new StringReader(xml);
					InputSource is = new InputSource(sr);
					xmlReader.parse(is);// 解析返回的数据
					// The rows are read through a static accessor on the handler class rather than
					// from the handler instance just used.
					list = PullXML.getAllList();
					// This log reads rows 0 and 1; with fewer than two rows it throws, the catch
					// below logs the trace, and the list already assigned is still returned.
					Log.i(TAG,
							"解析所有站得到的值: count数据长度:" + PullXML.count + "list数据长度1"
									+ list.size() + "车站名称:"
									+ list.get(0).getStation_text() + "剩余票数:"
									+ list.get(0).getSurplus_text() + "list数据长度2"
									+ list.size() + "车站名称:"
									+ list.get(1).getStation_text() + "剩余票数:"
									+ list.get(1).getSurplus_text());
				} else if (type == 2) {
					PullXML_childrid mPullXML_childrid = new PullXML_childrid();// 新建事件处理器
					xmlReader.setContentHandler(mPullXML_childrid);
					xmlReader.setContentHandler(mPullXML_childrid);
					StringReader sr = new StringReader(xml);
					InputSource is = new InputSource(sr);
					xmlReader.parse(is);// 解析返回的数据
					// Single-station parse; like the other branch, the list comes from a static
					// accessor on the handler class.
					list = PullXML_childrid.getAllList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	private class MyDateAdapter extends BaseAdapter {
		List<BaseDate> list = null;
		Context context = null;
		int type;
		// The query these rows answer: later changes to the input fields do not relabel them.
		GetCheckTicketAsyncTask query = mGetCheckTicketAsyncTask;

		public MyDateAdapter(List<BaseDate> list, Context context, int type) {
			super();
			this.type = type;
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			// The list is the one the task returned, so it is non-null whenever myHandler builds
			// this adapter.
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			TextView textview1, textview2, textview3, textview4, textview5, textview6;
			// Only the parity of position matters: even rows get bus_show_item_bg and odd rows
			// white, e.g. position 3 is white. The ++ and -- after it are overwritten on the next
			// call.
			colordode = position;
			if (view == null) {
				view = layoutInflater.inflate(
						R.layout.activity_checkticket_listview, null);
				textview1 = (TextView) view.findViewById(R.id.start_timer_text);
				textview2 = (TextView) view.findViewById(R.id.origin_text);
				textview3 = (TextView) view.findViewById(R.id.finish_text);
				textview4 = (TextView) view.findViewById(R.id.station_text);
				textview5 = (TextView) view.findViewById(R.id.surplus_text);
				textview6 = (TextView) view
						.findViewById(R.id.details_button);
				// The holder saves the six lookups so a recycled row can skip findViewById.
				view.setTag(new MyDateClass(textview1, textview2, textview3,
						textview4, textview5, textview6));
				// colordode starts from the position, so the stripes follow the rows' order.
				if (colordode % 2 == 0) {
					view.setBackgroundColor(getResources().getColor(
							R.color.bus_show_item_bg));
					colordode++;
				} else {
					view.setBackgroundColor(getResources().getColor(
							R.color.white));
					colordode--;
				}
			} else {
				MyDateClass mydate = (MyDateClass) view.getTag();
				textview1 = mydate.textview1;
				textview2 = mydate.textview2;
				textview3 = mydate.textview3;
				textview4 = mydate.textview4;
				textview5 = mydate.textview5;
				textview6 = mydate.textview6;
				if (colordode % 2 == 0) {
					view.setBackgroundColor(getResources().getColor(
							R.color.bus_show_item_bg));
					colordode++;
				} else {
					view.setBackgroundColor(getResources().getColor(
							R.color.white));
					colordode--;
				}
			}
			// Type 1 rows show the task's date and destination with the fixed origin, map the
			// server's long station names to the spinner's short ones, and put the details label
			// in the last cell.
			if (type == 1) {
				textview1.setText(query.date_time);
				textview2.setText("南宁");
				textview3.setText(query.endname);
				String stationString=list.get(position).getStation_text();
				if("西乡塘客运站".equals(stationString)){
					textview4.setText("西乡塘站");
				}else if("南宁金桥客运站".equals(stationString)){
					textview4.setText("金桥站");
				}else if("琅东站".equals(stationString)){
					textview4.setText("埌东站");
				}
				else{
					textview4.setText(list.get(position).getStation_text());
				}
				textview5.setText(list.get(position).getSurplus_text());
				textview6.setText("详情");
				textview6.setTextColor(Color.RED);
			} else if (type == 2) {
				textview1.setText(query.date_time);
				textview2.setText(list.get(position).getStart_timer_text());
				textview3.setText("南宁");
				textview4.setText(query.endname);
				textview5.setText(query.station);
				textview6.setText(list.get(position).getSurplus_text());
				Log.i(TAG, "加载泡泡窗口数据:");
			}
			// Each binding gives the row's details button its listener with the row's own label.
			new MainListViewOnCliklistener().onItemClick(main_listView, view, position, position);
			return view;
		}
	}

	private class MyDateClass {
		
		/**
		 * Plain view holder stored as the row's tag.
		 */
		private TextView textview1, textview6, textview2, textview3, textview4,
		textview5;

		public MyDateClass(TextView textview1, TextView textview2,
				TextView textview3, TextView textview4, TextView textview5,
				TextView textview6) {
			super();
			this.textview1 = textview1;
			this.textview2 = textview2;
			this.textview3 = textview3;
			this.textview4 = textview4;
			this.textview5 = textview5;
			this.textview6 = textview6;
		}

	}

	private class MainListViewOnCliklistener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Looks up the row's cells by the ids the row layout uses; for type 1 rows these are
			// date, destination, station and remaining tickets.
			final TextView mianButton = (TextView) view
					.findViewById(R.id.details_button);
			final TextView date_timer = (TextView) view
					.findViewById(R.id.start_timer_text);
			final TextView finish_text = (TextView) view
					.findViewById(R.id.finish_text);
			final TextView station_text = (TextView) view
					.findViewById(R.id.station_text);
			final TextView surplus_text = (TextView) view
					.findViewById(R.id.surplus_text);
			// getView attaches the listener each time it binds the row, and a row tap attaches it
			// again. buttonText is captured then, so it is the label the row shows.
			mianButton.setOnClickListener(new View.OnClickListener() {
				String buttonText = mianButton.getText().toString();

				@Override
				public void onClick(View v) {
					// Only a button whose label was the details text opens the details activity,
					// passing the row's date, destination, station and remaining-ticket text under
					// the keys timer, endstation, station and surplus.
					if (buttonText.equals("详情")) {
						Intent popu_intent = new Intent(CheckTicketActivity.this,
								CheckTicketTetailsActivity.class);
						Bundle popu_bundle = new Bundle();
						popu_bundle.putString("timer", date_timer.getText()
								.toString());
						popu_bundle.putString("endstation", finish_text
								.getText().toString());
						popu_bundle.putString("station", station_text.getText()
								.toString());
						popu_bundle.putString("surplus", surplus_text.getText()
								.toString());
						popu_intent.putExtras(popu_bundle);
						startActivity(popu_intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					} else {
						Log.i(TAG, "不跳转页面");
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent with data is taken as the city picker's answer, whatever the request
		// code, and its cityresule extra becomes the destination.
		if (data != null) {
			Bundle extras = data.getExtras();
			String cityResule = extras.getString("cityresule");
			checkedit2.setText(cityResule);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the spinner's backing station list, finishes with the slide-out animation,
		// then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stations.clear();
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

}
