/*
 * Lets a user book a taxi by entering a phone number, pickup address, destination and pickup time,
 * then sends the booking to a remote API. On creation and on each resume it asks the server, keyed
 * by the device IMEI, for the bound phone number and a list of saved addresses. These fill the
 * phone field and the lists behind the two address buttons. The Book button validates the form,
 * turns the chosen time into epoch milliseconds, and either asks to bind the number first or shows
 * a confirmation dialog before the booking task starts. Three AsyncTasks read and write the
 * activity's fields, and each starts only through a guard that skips it while an earlier run of
 * the same task is unfinished.
 */
package com.zx.dccclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.model.BookData;
import com.zx.dccclient.model.Result;
import com.zx.dccclient.utils.StringUtils;
import com.zxjpclient.view.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookTaxiActivity extends NFCActivity implements OnClickListener {

	protected static final int ERROR_NETWORK_RETRY = 2;
	/**
	 * Request code for ChooseTimeActivity, matched again in onActivityResult.
	 */
	private static final int REQUEST_TIME = 2;
	private EditText mobile, address, destination;
	private Button binding_btn;
	private TextView tv_time, binding_phone;
	private ImageView  delete_et,
			delete_et1, delete_et2;

	private ImageView get_address_list_btn, get_destination_list_btn;

	/**
	 * Saved addresses parsed from the IMEI lookup; each map holds keys item1 and item2, which the
	 * list dialogs bind to two text views and join when an entry is picked.
	 */
	private List<Map<String, String>> commonList = new ArrayList<Map<String, String>>();
	/**
	 * Set by the IMEI lookup; while false, either list button offers to open CommonAddressActivity
	 * instead of showing the list.
	 */
	private boolean isCommonAddress = false;
	/**
	 * Snapshots taken in perBook and read later by the background tasks; mTime holds epoch
	 * milliseconds as a decimal string.
	 */
	private String mMobile, mAddress,  mTime;
	private BookTaxiTask mBookTaxiTask;
	private ObtainMobilePhoneByIMEITask moObtainMobilePhoneByIMEITask;
	private final String TAG = BookTaxiActivity.class.getName();
	private SaveBindingMobilePhoneTask msBindingMobilePhoneTask;
	/**
	 * Empty string means no number is bound yet, which sends perBook down the first-binding path;
	 * the IMEI lookup overwrites it with the server's value.
	 */
	private String userBindingMobilePhoneNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the form starts with
		// editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_book);
		// Must be read before initViews, which puts it into the phone field and decides whether
		// the bind button is shown.
		userBindingMobilePhoneNumber = SharePreferenceManager
				.getUserBindingMobilePhoneNumber(this);
		initViews(); 
	}

	@Override
	protected void onDestroy() {
		if (mBookTaxiTask != null) {
			mBookTaxiTask.cancel(true);
		}
		if (msBindingMobilePhoneTask != null) {
			msBindingMobilePhoneTask.cancel(true);
			msBindingMobilePhoneTask = null;
		}
		if (moObtainMobilePhoneByIMEITask != null) {
			moObtainMobilePhoneByIMEITask.cancel(true);
			moObtainMobilePhoneByIMEITask = null;
		}
		System.gc();
		super.onDestroy();
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The picker returns the date parts as separate string extras; they are joined into
			// the same "yyyy-MM-dd HH:mm" shape that perBook and checkTime parse, e.g. 2024, 05,
			// 01, 09, 30 gives "2024-05-01 09:30".
			if (requestCode == REQUEST_TIME) {
				String year = data.getStringExtra("extra_year");
				String month = data.getStringExtra("extra_month");
				String day = data.getStringExtra("extra_day");
				String hour = data.getStringExtra("extra_hour");
				String minute = data.getStringExtra("extra_minute");
				
				String time =year+"-"+month+"-"+day+" "+hour+":"+minute;
				tv_time = (TextView) findViewById(R.id.tv_time);
				// checkTime returns an empty string when the time is acceptable, otherwise the
				// error text, which is shown instead of updating the field.
				if (checkTime(time).equals("")) {
					tv_time.setText(time);
				} else {
					showToast(checkTime(time));
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initViews() { 
		
		delete_et =(ImageView)findViewById(R.id.delete_et);
		delete_et.setOnClickListener(this);
		
		delete_et1 =(ImageView)findViewById(R.id.delete_et1);
		delete_et1.setOnClickListener(this);
		
		delete_et2 =(ImageView)findViewById(R.id.delete_et2);
		delete_et2.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.title_text_book_taxi);
		View back = findViewById(R.id.btn_title_left);
		back.setOnClickListener(this);

		View right_btn = findViewById(R.id.btn_title_right);
		// The title bar's right button is hidden but still takes space, because INVISIBLE is used
		// rather than GONE.
		right_btn.setVisibility(View.INVISIBLE);

		TextView selectTime = (TextView) findViewById(R.id.tv_time);
		selectTime.setOnClickListener(this);

		Button book = (Button) findViewById(R.id.btn_book);
		book.setOnClickListener(this);
		get_address_list_btn = (ImageView) findViewById(R.id.get_address_list_btn);
		get_address_list_btn.setOnClickListener(this);
		get_destination_list_btn = (ImageView) findViewById(R.id.get_destination_list_btn);
		get_destination_list_btn.setOnClickListener(this);
		binding_phone = (TextView) findViewById(R.id.binding_phone);

		address = (EditText) findViewById(R.id.et_street); 
		address.addTextChangedListener(textWatcher1);
		mobile = (EditText) findViewById(R.id.et_mobile);
		mobile.addTextChangedListener(textWatcher);
		destination = (EditText) findViewById(R.id.destination_et);
		destination.addTextChangedListener(textWatcher2);
		binding_btn = (Button) findViewById(R.id.binding_btn);
		binding_btn.setOnClickListener(this);
		
		mobile.setText(userBindingMobilePhoneNumber);
		// Written as ("").equals(...) so a null value does not throw and is treated like a bound
		// number.
		if (!("").equals(userBindingMobilePhoneNumber)) {
			binding_phone.setText("已绑定：" + userBindingMobilePhoneNumber);
			binding_btn.setVisibility(View.GONE);
		}

		// Starts the server lookup right away; when onResume follows, its own call is skipped
		// because this task is still running.
		GetObtainMobilePhoneByIMEITask();
	}

	/**
	 * Runs when Book is tapped: validates, snapshots the address and time into fields, then
	 * branches on whether a phone number is already bound.
	 */
	private void perBook() {
		// checkBookTaxi is called twice, once to test and once for the message; both calls read
		// the same unchanged views, so they return the same text.
		if (!(checkBookTaxi().equals(""))) {
			showToast(checkBookTaxi());
		} else {
			mAddress = address.getText().toString();
			tv_time = (TextView) findViewById(R.id.tv_time);
			String time = tv_time.getText().toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date date = sdf.parse(time);
				// The background task sends this value, so it must be set before bookTaxi is
				// reached in either branch below.
				mTime = date.getTime() + "";
			} catch (ParseException e) { 
				e.printStackTrace();
			}

			// 判断用户"首次"绑定逻辑
			mMobile = mobile.getText().toString().trim();
			// First-binding branch: with no bound number, the user must accept binding the entered
			// number before the booking goes out.
			if (("").equals(userBindingMobilePhoneNumber)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(BookTaxiActivity.this);
				builder.setTitle("手机号绑定");
				builder.setMessage("首次预约将绑定您的手机号，您可在菜单栏中更换绑定手机，是否绑定当前预约手机号并预出租车？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SharePreferenceManager
										.setUserBindingMobilePhoneNumber(
												BookTaxiActivity.this, mMobile);
								// Binding is saved locally first, then sent to the server; the
								// booking starts right after, without the order confirmation
								// dialog used in the other branch.
								GetSaveBindingMobilePhoneTask(); // 首次绑定手机号
								userBindingMobilePhoneNumber = mMobile;
								mobile.setText(userBindingMobilePhoneNumber);
								bookTaxi();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								return;
							}
						});
				builder.create().show();
			} else {
				try {
					long start = transferStringDateToLong("yyyy-MM-dd HH:mm",
							tv_time.getText().toString().trim());
					// 604800000 ms is 7 × 24 × 3600 × 1000, i.e. seven days; a start more than
					// that ahead of now is refused.
					if (start - System.currentTimeMillis() > 604800000L) {
						showToast("预定时间不能超过7天");
					} else if (start - System.currentTimeMillis() < 0) {
						showToast("预定时间无法小于当前时间");
					} else {
						// Shows the phone, address, destination and time for a final check; only
						// the positive button starts the booking.
						CustomDialog.Builder b = new CustomDialog.Builder(
								BookTaxiActivity.this);
						b.setTitle("确认订单");
						String msg = "电话号码："
								+ mMobile
								+ "\n"
								+ ("所在位置：" + mAddress + "\n")
								+ ("目的地："
										+ destination.getText().toString().trim()
										+ "\n") + ("预约时间：" + tv_time.getText().toString());
						b.setMessage(msg);
						b.setPositiveButton("确认并预约",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										bookTaxi();
										dialog.dismiss();
									}
								});
						b.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										return;
									}
								});

						b.create().show();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 按指定格式把时间字符串转换为毫秒时间戳
	 *
	 * @param formatDate
	 *            时间格式
	 * @param date
	 *            时间字符串
	 * @return 毫秒时间戳
	 * @throws ParseException
	 */
	private static Long transferStringDateToLong(String formatDate, String date)
			throws ParseException {
		// A new SimpleDateFormat is made per call, so no formatter is shared between calls; it
		// uses the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
		Date dt = sdf.parse(date);
		return dt.getTime();
	}

	/**
	 * Returns the first failing check's message in a fixed order (time empty, time in the past,
	 * address, phone empty, phone format, destination), or an empty string when all pass.
	 */
	private String checkBookTaxi() {
		String s = "";
		TextView time = (TextView) findViewById(R.id.tv_time);
		if (time.getText().toString().trim().equals("")) {
			s = getString(R.string.choose_time_null);
		} else if (!checkTime(time.getText().toString()).equals("")) {
			s = checkTime(time.getText().toString());
		} else if (address.getText().toString().trim().equals("")) {
			s = getString(R.string.text_street_null);
		} else if (mobile.getText().toString().trim().equals("")) {
			s = getString(R.string.mobile_title);
		} else if (!StringUtils.checkMobile(mobile.getText().toString())) {
			s = getString(R.string.validate_mobile);
		} else if (destination.getText().toString().trim().equals("")) {
			s = getString(R.string.text_destination_null);

		}
		return s;

	}

	/**
	 * Returns the past-time error message or an empty string; a string that does not parse also
	 * yields an empty string.
	 */
	private String checkTime(String time) {
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		// Now is formatted and parsed back, so seconds are dropped and the comparison is by whole
		// minutes: at 09:30:45, "09:30" still passes while "09:29" fails.
		String s = sdf.format(date);

		try {
			if (sdf.parse(time).getTime() < sdf.parse(s).getTime()) {
				result = getString(R.string.choose_time_error);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Starts the binding upload only when the network is up and no earlier binding task is pending
	 * or running; otherwise the call does nothing.
	 */
	private void GetSaveBindingMobilePhoneTask() {
		if (checkNetWork() == true
				&& (msBindingMobilePhoneTask == null || msBindingMobilePhoneTask
						.getStatus() .equals(
								AsyncTask.Status.FINISHED))) {
			msBindingMobilePhoneTask = new SaveBindingMobilePhoneTask();
			msBindingMobilePhoneTask .execute(); 
		}
	}

	private void GetObtainMobilePhoneByIMEITask() {
		if (checkNetWork() == true
				&& (moObtainMobilePhoneByIMEITask == null || moObtainMobilePhoneByIMEITask
						.getStatus().equals(AsyncTask.Status.FINISHED))) {
			moObtainMobilePhoneByIMEITask = new ObtainMobilePhoneByIMEITask();
			moObtainMobilePhoneByIMEITask.execute();
		}
	}

	/**
	 * Same guard as the other task starters, so repeated taps on the confirm button while a
	 * booking is in flight do not send a second booking.
	 */
	private void bookTaxi() {
		if (checkNetWork() == true
				&& (mBookTaxiTask == null || mBookTaxiTask.getStatus().equals(
						AsyncTask.Status.FINISHED))) {
			mBookTaxiTask = new BookTaxiTask();
			mBookTaxiTask.execute();
		}
	}

	// 获取手机号和常用地址
	private class ObtainMobilePhoneByIMEITask extends
			AsyncTask<Void, Void, BookData> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(BookTaxiActivity.this, "正在获取手机号，请稍候", "");
			super.onPreExecute();
		}

		/**
		 * Flag "4" selects the lookup of phone number plus addresses for this device's IMEI; runs
		 * off the UI thread, and null is treated as a network failure.
		 */
		@Override
		protected BookData doInBackground(Void... params) {
			String flag = "4"; // 根据唯一 ID捞手机号+地址
			return ApiManager.getInstance()
					.GetMobilePhoneAndAddressByIMEI(getSystemIMEI() , flag);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(BookData result) {
			dismissprogressdialog();
			if (result != null) {
				// The server's number replaces the one read from preferences, so an empty number
				// here puts the next booking back on the first-binding path.
				userBindingMobilePhoneNumber = result.phonemunber; // 获取的手机号作为预约手机
				mobile.setText(result.phonemunber);

				if (!("").equals(result.phonemunber)) { // 已获取到手机号时隐藏绑定按钮并显示已绑定号码
					binding_btn.setVisibility(View.GONE);
					binding_phone.setText("已绑定：" + result.phonemunber);
				}

				// The address string is split on "#" and its first piece is skipped; each later
				// piece is split on ":" into item1 and item2. Example: "x#A:B#C:D" gives two
				// entries, {A, B} and {C, D}.
				String[] address = result.address.split("#");
				commonList.clear();
				// A single piece means no saved addresses, so the list stays empty and
				// isCommonAddress is false.
				if (address.length > 1) {
					isCommonAddress = true;
					for (int i = 0; i < address.length - 1; i++) {
						String[] subaddress = address[i + 1].split(":");
						Map<String, String> map = new HashMap<String, String>();
						map.put("item1", subaddress[0]);
						map.put("item2", subaddress[1]);
						commonList.add(map);
					}
				} else {
					isCommonAddress = false;
				}
			} else {
				showToast(getResources().getString(R.string.net_error));
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Uploads the phone number in mMobile together with the device IMEI so the server binds them;
	 * flag "2" selects binding.
	 */
	private class SaveBindingMobilePhoneTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(BookTaxiActivity.this, "正在绑定手机号，请稍候", "");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String flag = "2"; // 绑定手机号
			return ApiManager.getInstance()
					.SaveTheBindingMobilePhone(mMobile, getSystemIMEI() , flag);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissprogressdialog();
			// The server replies "success" or "fail"; any other value, including null, is shown as
			// a network error.
			if ("success".equals(result)) {
				showToast("手机号绑定成功");
			} else if ("fail".equals(result)) {
				showToast("手机号绑定失败");
			} else {
				showToast(getResources().getString(R.string.net_error));
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Sends the booking built from mMobile, mAddress, mTime and the destination field, then
	 * records a successful order in the local database.
	 */
	class BookTaxiTask extends AsyncTask<Void, Void, Feed> {

		/**
		 * "#"-joined summary of the order, saved with the order id after success:
		 * mobile#address#destination#label###time, with two empty fields before the time.
		 */
		private String BookTaxiMessage;

		@Override
		protected void onPreExecute() {
			showProgressDialog(BookTaxiActivity.this, "正在预约出租车，请稍候...", "");

			super.onPreExecute();
		}

		@Override
		protected Feed doInBackground(Void... params) {
			BookTaxiMessage = mMobile + "#" + mAddress + "#"
					+ destination.getText().toString().trim() + "#" + "预约订车"
					+ "#" + "#" + "#" + mTime;
			// Several arguments are fixed values; the destination is read from the EditText here,
			// on the background thread, not snapshotted like the address.
			return ApiManager.getInstance().bookTaxi(mMobile, "", "",
					mAddress, destination.getText().toString().trim(), "0",
					mTime, "1" , getSystemIMEI() + "");
		}

		@Override
		protected void onPostExecute(Feed result) {
			dismissprogressdialog();
			// An error object with both code and result set means the server refused; an error
			// object without them means the payload in getObj holds the outcome.
			if (result != null && result.getError() != null) {
				if (result.getError().code != null
						&& result.getError().result != null) {
					String code = result.getError().code;
					// Only codes "0" and "4" map to messages.
					if (code.equals("0")) {
						showToast(getString(R.string.taxi_surbook_error0));
					} else if (code.equals("4")) {
						showToast(getString(R.string.taxi_surbook_error4));
					}
				} else { 
					if (result.getObj() != null) {
						Result r = (Result) result.getObj();
						if (r.result.equals("success")) {
							// The order id returned by the server is the key for the stored
							// summary.
							DatabaseManager db = new DatabaseManager(
									getApplicationContext());
							db.insert_record(r.orderid, BookTaxiMessage, "", "1");
							
							LayoutInflater inflater = LayoutInflater.from(BookTaxiActivity.this);
							// The toast uses a custom layout; its background alpha of 200 out of
							// 255 makes it partly transparent.
							View view = inflater.inflate(R.layout.my_toast,(ViewGroup) findViewById(R.id.toast_layout_root));
							LinearLayout layout = (LinearLayout) view.findViewById(R.id.toast_layout_root);
							layout.getBackground().setAlpha(200);
							TextView text = (TextView) view.findViewById(R.id.my_textview);
							SpannableString msp = new SpannableString("您的订车信息已发送");
							text.setText(msp);
							Toast toast = new Toast(BookTaxiActivity.this);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.setView(view);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} 
					}
				}

			} else {
				showToast(getResources().getString(R.string.net_error));
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onResume() {
		// Runs the lookup on every resume, so saved addresses changed in CommonAddressActivity
		// appear on return; the guard skips it while a lookup is still running.
		GetObtainMobilePhoneByIMEITask();
		super.onResume();
		MobclickAgent.onPageStart("预约打车"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	
	}

	@Override
	protected void onPause() { 
		super.onPause();
		MobclickAgent.onPageEnd("预约打车"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause
												// 中会保存信息
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-out animation, and the key is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Single click handler for every view registered in initViews, dispatched by view id.
		switch (v.getId()) {

		case R.id.delete_et:
			mobile.setText("");

			break;

			
		case R.id.binding_btn:
			Intent intent = new Intent(BookTaxiActivity.this,
					UpdateMobilePhoneNumberActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case R.id.tv_time:
			Intent i = new Intent(BookTaxiActivity.this, ChooseTimeActivity.class);
			// The picked time comes back through onActivityResult under REQUEST_TIME.
			startActivityForResult(i, REQUEST_TIME);
			break;

		case R.id.get_destination_list_btn:
			// Without saved addresses, a dialog offers to open CommonAddressActivity; otherwise a
			// list dialog shows each saved entry.
			if (!(isCommonAddress)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(BookTaxiActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您还未设置常用地址，是否进行设置");
				builder.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(BookTaxiActivity.this,
										CommonAddressActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
								dialog.dismiss();
								return;
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								return;
							}
						});
				builder.create().show();
			} else {

				// The custom title is built in code, with a height of 100 px and text size 16 sp.
				TextView title = new TextView(this);
				title.setText("常用地址");
				title.setBackgroundColor(getResources().getColor(R.color.black));
				title.setTextColor(getResources().getColor(R.color.white));

				title.setHeight(100);
				title.setTextSize(16);
				title.setGravity(Gravity.CENTER);
				if ((commonList != null) || (commonList.size() != 0)) {
					new AlertDialog.Builder(new ContextThemeWrapper(this,
							R.style.Dialog))
							.setCustomTitle(title)
							.setAdapter(
									new SimpleAdapter(this, commonList,
											R.layout.alertdialog_item,
											new String[] { "item1", "item2" },
											new int[] { R.id.alertdialog_item1,
													R.id.alertdialog_item2 }),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// A picked entry fills the field with item1 and item2
											// joined with no separator, e.g. {A, B} becomes "AB".
											address.setText(commonList.get(
													which).get("item1")
													+ commonList.get(which)
															.get("item2"));
										}
									}).create().show();

				}

			}
			break;

		
		case R.id.delete_et1:
			address.setText("");
			break;
			
		case R.id.get_address_list_btn:
			// Same flow as the other list button, but a picked entry is written into the
			// destination field.
			if (!(isCommonAddress)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(BookTaxiActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您还未设置常用地址，是否进行设置");
				builder.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(BookTaxiActivity.this,
										CommonAddressActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
								dialog.dismiss();
								return;
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								return;
							}
						});
				builder.create().show();
			} else {

				TextView title = new TextView(this);
				title.setText("常用地址");
				title.setBackgroundColor(getResources().getColor(R.color.black));
				title.setTextColor(getResources().getColor(R.color.white));

				title.setHeight(100);
				title.setTextSize(16);
				title.setGravity(Gravity.CENTER);
				if ((commonList != null) || (commonList.size() != 0)) {
					new AlertDialog.Builder(new ContextThemeWrapper(this,
							R.style.Dialog))
							.setCustomTitle(title)
							.setAdapter(
									new SimpleAdapter(this, commonList,
											R.layout.alertdialog_item,
											new String[] { "item1", "item2" },
											new int[] { R.id.alertdialog_item1,
													R.id.alertdialog_item2 }),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											destination.setText(commonList
													.get(which).get("item1")
													+ commonList.get(which)
															.get("item2"));
										}
									}).create().show();

				}

			}
			break;


		case R.id.delete_et2: 
			destination.setText("");
			break;

		case R.id.btn_book:

			perBook(); 
			break;

		case R.id.btn_title_left:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;


		default:
			break;
		}
	}
 

	/**
	 * Shows the phone field's clear icon only while the field has non-blank text.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		 
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {                 
        }

        @Override
        public void afterTextChanged(Editable s) {
        	if("".equals(mobile.getText().toString().trim())){
        		delete_et.setVisibility(View.GONE); 
        	}else{
        		delete_et.setVisibility(View.VISIBLE); 
        	}
        }
  
    };
    
  
    /**
     * While the address field has text, its clear icon shows and the destination-list button is
     * hidden; when it is blank the reverse applies.
     */
    TextWatcher textWatcher1 = new TextWatcher() {
		 
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
           
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {                 
        }

        @Override
        public void afterTextChanged(Editable s) {
        	if("".equals(address.getText().toString().trim())){
        		delete_et1.setVisibility(View.GONE); 
        		get_destination_list_btn.setVisibility(View.VISIBLE); 
        	}else{
        		delete_et1.setVisibility(View.VISIBLE); 
        		get_destination_list_btn.setVisibility(View.GONE); 
        	}
        }
  
    };
    


    /**
     * While the destination field has text, its clear icon shows and the address-list button is
     * hidden; when it is blank the reverse applies.
     */
    TextWatcher textWatcher2 = new TextWatcher() {
		 
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
           
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {                 
        }

        @Override
        public void afterTextChanged(Editable s) {
        	if("".equals(destination.getText().toString().trim())){
        		delete_et2.setVisibility(View.GONE); 
        		get_address_list_btn.setVisibility(View.VISIBLE); 
        	}else{
        		delete_et2.setVisibility(View.VISIBLE); 
        		get_address_list_btn.setVisibility(View.GONE); 
        	}
        }
  
    };
    

	

}
