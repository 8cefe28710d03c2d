/*
 * Shows the saved taxi booking history read through DatabaseManager, lets the user open live
 * tracking for a recent successful booking, and lets them delete a record with a long press. Each
 * database record is parsed into a Map of display strings in the shared data list, which the inner
 * adapter reads directly; both initData and notifyDataSetChangedRecord rebuild that list, so they
 * must stay in step. Tapping a row stores its Map in the map field, which onClickAlertDialog later
 * passes to BookTaxiTask to send the same booking again. A successful rebooking saves a new record
 * and starts CrossingInfoService with the new order id.
 */
package com.zx.dccclient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.clcwclient.service.CrossingInfoService;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.model.Record;
import com.zx.dccclient.model.Result;
import com.zxjpclient.view.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordActivity extends NFCActivity {
	private Button btn_title_left;
	private TextView tv_title;
	private ListView listView;
	/**
	 * Display rows, one Map per database record, shared by reference with the adapter, whose
	 * getCount and getView read this field and not their constructor argument.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Raw records from the last database query, index-aligned with data.
	 */
	private List<Record> list;
	/**
	 * Dialog id that onClickAlertDialog compares against to decide whether to rebook.
	 */
	private final int BOOKTAXITASK_THREAD_ID = 1;
	//查询数据表DatabaseManager实例
	private DatabaseManager mDatabaseManager = null;
	
	private final String TAG = RecordActivity.class.getName();
	private BookTaxiTask mBookTaxiTask;
	/**
	 * Row last tapped in the list; it stays set after the click so a later rebooking can use it.
	 */
	private Map<String, String> map;
	/**
	 * Age in milliseconds of the tapped booking; it keeps its previous value if the time text
	 * fails to parse.
	 */
	private long mTime = 0l;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		//设置数据
		initData();
		initView();
	}
	private void initData(){
		//初始化数据
		data = new ArrayList<Map<String,Object>>();
		//创建查询数据库对象
		mDatabaseManager = new DatabaseManager(getApplicationContext());
		//查询订车记录
		list = mDatabaseManager.query_record_all();
		// Each record string holds seven '#'-separated fields: mobile, address, destination,
		// count, longitude, latitude and booking time in epoch milliseconds. For example,
		// "138...#A#B#2#113.9#22.5#1400000000000" gives count "数量:2" and a formatted time.
		for (int i = 0; i < list.size(); i++) {
			Log.i(TAG, "record = "+list.get(i).record+"\nstate = "+list.get(i).state+"\ncode="+list.get(i).code);
			String[] str = list
					.get(i).record.split("#");
			Map<String, Object> map = new HashMap<String, Object>();
			// State is "status" or "status:taxicode"; with "成功:ABC123" the taxi code is "ABC123",
			// and with no colon the code is left empty.
			String[] codeStrings = list.get(i).state.split(":");
			if (codeStrings.length>1) {
				map.put("taxicode", codeStrings[1]);
			}else{
				map.put("taxicode","");
			}
			
			map.put("mobile", str[0]);
			map.put("address", str[1]);
			map.put("destination", str[2]);
			// Reservation bookings keep the literal text "预约订车", while other counts get the "数量:"
			// prefix that BookTaxiTask strips again before sending.
			if ("预约订车".equals(str[3])) {
				map.put("number", str[3]);
			}else{
				map.put("number", "数量:"+str[3]);
			}
			map.put("time", getSystemTimeChina(Long.parseLong(str[6])));
			map.put("lon", str[4]);
			map.put("lat", str[5]);
			String result = codeStrings[0];
			// A raw "成功" status becomes "订车成功" for normal bookings and an empty label for
			// reservations, so only normal bookings pass the tracking check in the click handler.
			if("成功".equals(result)){
			    if("预约订车".equals(str[3])){
			        result = "";
			    }else{
			        result = "订车成功";
			    }
				
			}
			map.put("result",result);
			map.put("code", list.get(i).code);
			data.add(map);
			Log.i(TAG, "第"+i+"组数据:" +
			"\n招车电话:"+str[0]
			+"\n招车地址:"+str[1] 
			+"\n目的地:"+str[2]
			+"\n数量:"+str[3]
			+"\n经度:"+str[4]
			+"\n纬度:"+str[5]
			+"\n订车时间:"+getSystemTimeChina(Long.parseLong(str[6]))
			+"订车状态:"+list.get(i).state);
		}
	}
	private void initView(){
		//标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订车记录");
		
		//返回按钮
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		//订车记录列表
		listView = (ListView) findViewById(R.id.listView);
		adapter = new myTaxiRecordAdapter(getApplicationContext(), data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter returns Map<String, Object>, so this cast relies on every stored
				// value being a String.
				map = (Map<String, String>) parent.getAdapter().getItem(
						position);
				/**
				 * 订车失败给予提示
				 * 成功订车后只能追踪10分钟内的车辆
				 */
				try {
					// The pattern must match the text that getSystemTimeChina produced for the
					// "time" entry; it has minute precision, so the age can be off by up to a
					// minute.
					long time = transferStringDateToLong("yyyy"+"年"+"MM"+ "月"+ "dd"+"日"+"HH"+"时"+"mm"+"分", map.get("time"));
					mTime = System.currentTimeMillis() - time;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if ("订车成功".equals(map.get("result"))) {
					// The limit is 10 * 60 * 1000 = 600000 ms, so a booking made 9 minutes ago can
					// be tracked and one made 11 minutes ago cannot.
					if (mTime <10*60*1000) {
						/**
						 * 叫车成功后点击跳转到定位的士的界面
						 */
						new CustomDialog.Builder(RecordActivity.this)
						.setTitle("的士实时定位")
						.setMessage("是否需要定位的士位置")
						.setPositiveButton("查看",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										// CarTracingActivity receives the taxi code parsed from
										// the state text, which may be an empty string.
										intent.putExtra("code",
												map.get("taxicode"));
										intent.setClass(RecordActivity.this,
												CarTracingActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.in_from_right,
												R.anim.out_to_left);
										dialog.dismiss();

									}
								})
						.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
					} else {
						showToast("订单已经超过10分钟,无法追踪");
					}
				} else {
					showToast("只能追踪成功订单");
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new CustomDialog.Builder(RecordActivity.this)
				.setTitle("提示")
				.setMessage("要删除这一条历史记录信息吗？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								// The record's code is read from the display row at the clicked
								// position, then the whole list is reloaded from the database so
								// positions match again.
								String code = data.get(position).get("code")
										.toString();
								mDatabaseManager.delete_record_by_code(code);
								notifyDataSetChangedRecord();
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
	}
	/**
	 * Repeats the parsing in initData with the same field order and labels, then tells the adapter
	 * to redraw from the refreshed shared list.
	 */
	private void notifyDataSetChangedRecord(){
		data.clear();
		list.clear();
		list = mDatabaseManager.query_record_all();
		for (int i = 0; i < list.size(); i++) {
			String[] str = list
					.get(i).record.split("#");
			Map<String, Object> map = new HashMap<String, Object>();
			String[] codeStrings = list.get(i).state.split(":");
			if (codeStrings.length>1) {
				map.put("taxicode", codeStrings[1]);
			} else {
				map.put("taxicode", "");
			}
			map.put("mobile", str[0]);
			map.put("address", str[1]);
			map.put("destination", str[2]);
			map.put("number", "预约订车".equals(str[3]) ? str[3] : "数量:" + str[3]);
			map.put("lon", str[4]);
			map.put("lat", str[5]);
			map.put("time", getSystemTimeChina(Long.parseLong(str[6])));
			String result = codeStrings[0];
			if("成功".equals(result)){
				result = "预约订车".equals(str[3]) ? "" : "订车成功";
			}
			map.put("result",result);
			map.put("code", list.get(i).code);
			data.add(map);
		}
		// The adapter reads the same data list object, so refilling it in place and notifying is
		// enough.
		adapter.notifyDataSetChanged();
	}
	/**
	 * 重新订车
	 */

	private void bookTaxi(Object object){
		// No task is started while the network check fails, and a task still pending or running
		// blocks a second submission.
		if (checkNetWork()) {
			//避免重复提交任务
			if(mBookTaxiTask == null || mBookTaxiTask.getStatus().equals(AsyncTask.Status.FINISHED)){
				mBookTaxiTask = new BookTaxiTask(object);
				mBookTaxiTask.execute();
			}
		}
	}
	@Override
	protected void onClickAlertDialog(int id) {
		// Only this dialog id triggers a rebooking, using the row saved by the last item click.
		if (id == BOOKTAXITASK_THREAD_ID) {
			//订车
			bookTaxi(map);
		}
	}

	/**
	 * 重新订车异步线程
	 */
	private class BookTaxiTask extends AsyncTask<Void, Void, Feed>{

		private Map<String,String> map;
		public BookTaxiTask(Object object){
			map = (Map<String, String>) object;
		}
		@Override
		protected void onPreExecute() {
			showProgressDialog(RecordActivity.this,"正在为您订车，请稍候...","");
			super.onPreExecute();
		}
		@Override
		protected Feed doInBackground(Void... params) {
			// The "数量:" prefix is stripped so the count is sent as plain text; "1" and "" are
			// fixed values sent with every rebooking.
			return ApiManager.getInstance().bookTaxi(map.get("mobile"),map.get("lon"),map.get("lat"),map.get("address"),map.get("destination"),"1","",map.get("number").replace("数量:", ""),getSystemIMEI());
		}

		@Override
		protected void onPostExecute(Feed result) {
			dismissprogressdialog();
			// A missing result or missing error object is treated as a network failure.
			if(result == null || result.getError() == null){
				//网络连接失败
				showToast(getResources().getString(R.string.net_error));
			}else {
				// An error carrying both a code and a result counts as a failed booking; otherwise
				// success depends on the returned Result object.
				if(result.getError().code != null&&result.getError().result!=null){
					showToast(getString(R.string.book_taxi_fail));
				}else if(result.getObj() != null){
					Result r = (Result) result.getObj();
					if (r.result.equals("success")) {
						//订车成功后保存订车记录
						DatabaseManager db = new DatabaseManager(getApplicationContext());
						// Builds the same seven-field '#' string that initData splits, so the time
						// from getSystemTime must be epoch milliseconds for Long.parseLong to read
						// it back.
						String BookTaxiMessage = map.get("mobile")+"#"+map.get("address")+"#"+map.get("destination")+"#"+map.get("number").replace("数量:", "")+"#"+map.get("lon")+"#"+map.get("lat")+"#"+getSystemTime();
						// The new record starts in the "正在找车" state, which the list shows as the
						// status until the state is updated.
						db.insert_record(r.orderid,BookTaxiMessage,"正在找车","0");
						Log.i(TAG, "订车编号:"+r.orderid);
						//开启订车位置信息服务
						Intent intent = new Intent(RecordActivity.this,CrossingInfoService.class);
						intent.putExtra("orderid", r.orderid);
						// The service receives the new order id plus a flag marking this start as
						// coming from a booking.
						intent.putExtra("booktaxifign", true);
						startService(intent);
						//自定义toast
						LayoutInflater inflater = LayoutInflater.from(RecordActivity.this);
						View view = inflater.inflate(R.layout.my_toast,
								(ViewGroup) findViewById(R.id.toast_layout_root));
						//MyToast图片半透明
						LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.toast_layout_root);
						// Alpha 200 out of 255 makes the toast background partly transparent.
						linearLayout.getBackground().setAlpha(200);
						TextView textView = (TextView) view.findViewById(R.id.my_textview);
						SpannableString ss = new SpannableString("您的订车信息已发送，请注意电话和短信通知");
						textView.setText(ss);
						Toast toast = new Toast(RecordActivity.this);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setView(view);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
			super.onPostExecute(result);
		}
		
	}
	myTaxiRecordAdapter adapter;
	/**
	 * Binds each Map in the activity's data list to an item_record row, reusing inflated views
	 * through a ViewHolder stored in the view tag.
	 */
	public class myTaxiRecordAdapter extends BaseAdapter{
		private Context mContext;
		private Map<String, ViewHolder> views;
		/**
		 * 订车记录列表适配器
		 * @param context
		 * @param data
		 */
		public myTaxiRecordAdapter(Context context,
				List<Map<String, Object>> data) {
			this.mContext = context;
			this.views = new HashMap<String, ViewHolder>();
		}

		@Override
		public int getCount() {
			// Reads the activity's data field, so the count follows every rebuild of that list.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> map = data.get(position);
			ViewHolder viewHolder  = null;
			// A new row is inflated and its text views are looked up once, and recycled rows reuse
			// them from the tag.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record,null);                    
				viewHolder = new ViewHolder();
				viewHolder.taxi_code = (TextView) convertView.findViewById(R.id.taxi_code);
				viewHolder.tv_record_mobile = (TextView) convertView.findViewById(R.id.tv_record_mobile);
				viewHolder.tv_record_address = (TextView) convertView.findViewById(R.id.tv_record_address);
				viewHolder.tv_record_destination = (TextView) convertView.findViewById(R.id.tv_record_destination);
				viewHolder.tv_record_number = (TextView) convertView.findViewById(R.id.tv_record_number);
				viewHolder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_record_time);
				viewHolder.tv_record_state = (TextView) convertView.findViewById(R.id.tv_record_state);
				viewHolder.tv_record_code = (TextView) convertView.findViewById(R.id.tv_record_code);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The taxi code is set only when present; because rows are recycled, a reused row
			// keeps its old text if the entry is ever missing.
			if (map != null && map.get("taxicode")!=null) {
				viewHolder.taxi_code.setText(map.get("taxicode").toString().trim());
			}
			viewHolder.tv_record_mobile.setText(map.get("mobile").toString().trim());
			viewHolder.tv_record_address.setText(map.get("address").toString().trim());
			viewHolder.tv_record_destination.setText(map.get("destination").toString().trim());
			viewHolder.tv_record_number.setText(map.get("number").toString().trim());
			viewHolder.tv_record_time.setText(map.get("time").toString().trim());
			viewHolder.tv_record_state.setText(map.get("result").toString().trim());
			// Only "订车成功" rows get the success colour; failed, pending and reservation rows all
			// use the fail colour.
			if ("订车成功".equals(map.get("result").toString().trim())) {
				viewHolder.tv_record_state.setTextColor(getResources().getColor(R.color.record_success));
			}else{
				viewHolder.tv_record_state.setTextColor(getResources().getColor(R.color.record_fail));
			}
			viewHolder.tv_record_code.setText(map.get("code").toString().trim());
			return convertView;
		}

		protected class ViewHolder{
			protected TextView taxi_code;
			protected TextView tv_record_mobile;
			protected TextView tv_record_address;
			protected TextView tv_record_destination;
			protected TextView tv_record_number;
			protected TextView tv_record_time;
			protected TextView tv_record_state;
			protected TextView tv_record_code;
		}
	}
	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("订车记录"); // 统计页面
		MobclickAgent.onResume(this);
	}
	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订车记录"); // 统计页面
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * 将字符串转为时间戳
	 * 
	 * @param formatDate 日期格式
	 * @param date 日期字符串
	 * @return 毫秒时间戳
	 */
	private static Long transferStringDateToLong(String formatDate,
			String date) throws ParseException {
		// A new SimpleDateFormat is built on each call and parses in the device's default time
		// zone; text that does not match the pattern throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
		Date dt = sdf.parse(date);
		return dt.getTime();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with the same slide-out animation as the title button, and
		// the event is still passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
