/*
 * Screen for booking a taxi right away. The launching intent supplies the pickup text and a
 * "lat:lon" pair, and stored preferences fill the phone and destination fields. A network task
 * fetches the bound phone number and the saved common addresses on create and again on each
 * resume. Tapping confirm validates the fields and saves them to preferences, then checks the
 * number on the server. On success it shows a binding dialog for an unbound user or a confirmation
 * dialog otherwise, both gated by the last booking time, and only then sends the order. Four
 * AsyncTask fields each hold at most one running task of their kind, and onDestroy cancels them
 * all.
 */
package com.zx.dccclient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;
import com.zx.clcwclient.service.CrossingInfoService;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.constants.Constants;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.model.BookData;
import com.zx.dccclient.model.InterestAddress;
import com.zx.dccclient.utils.StringUtils;
import com.zxjpclient.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**即时打车页面*/
public class ImmediateActivity extends BaseActivity implements OnClickListener{
	protected static final int ERROR_NETWORK_RETRY = 2;
	private TextView address_et;//地址
	private TextView binding_phone_tv;//绑定　手机号
	private EditText input;//手机号输入框
	private EditText destination_input;//目的地输入框
	private ImageView get_address_list_btn,get_destination_list_btn,delete_et,delete_et1;//删除按钮列表按钮
	private Button iv_yes_btn,btn_title_left;//预定按钮
	private Button address_replenish,binding_bn;
	private InterestAddress mInterestAddress;
	private CheckMobileTask mCheckMobileTask; // 验证手机号
	private BookTaxiTask mBookTaxiTask;// 预定普通出租车
	private SaveBindingMobilePhoneTask msBindingMobilePhoneTask;//保存手机号
	private ObtainMobilePhoneByIMEITask moObtainMobilePhoneByIMEITask;//获取手机号
	private RadioButton rb1,rb2,rb3;
	private String result;
	private SharedPreferences sharedPreferences;
	private String userBindingMobilePhoneNumber;
	/**
	 * Coordinates received from the launching intent; set once in initData and used only as the
	 * centre for the nearby-landmark list.
	 */
	private LatLng latLng;
	/**
	 * Pickup coordinate sent with the order; starts equal to latLng and is replaced by an
	 * AddressListActivity result or a common-address pick.
	 */
	private LatLng immediateLatLng;
	/**
	 * Each map holds "item1" and "item2" for one saved address; entry i pairs with latlons[i], so
	 * both must be rebuilt together.
	 */
	private	List<Map<String,String>> commonList = new ArrayList<Map<String,String>>();
	/**
	 * "lat:lon" strings parallel to commonList by index; empty until the address fetch returns
	 * entries.
	 */
	private String[] latlons={};
	/**
	 * Set by ObtainMobilePhoneByIMEITask: true only when the server response held at least one
	 * address entry, and it decides whether the list buttons show a list or a setup prompt.
	 */
	private boolean isCommonAddress=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_input);
		initViews();
		initData();
	}

	@SuppressLint("NewApi")
	private void initData() {
		 Intent intent = getIntent();
		 mInterestAddress = (InterestAddress)intent.getSerializableExtra("address");
		 result = intent.getStringExtra("result");
		 // The "latlon" extra must be "lat:lon"; "31.2:121.5" splits into lat 31.2 and lon 121.5,
		 // while a missing extra or one without a colon throws here.
		 String[] lalo = intent.getStringExtra("latlon").split(":");
		 latLng = new LatLng(Double.parseDouble(lalo[0]), Double.parseDouble(lalo[1]));
		 // A separate object is built so that later replacing immediateLatLng leaves latLng as the
		 // original point.
		 immediateLatLng = new LatLng(Double.parseDouble(lalo[0]), Double.parseDouble(lalo[1]));
		 userBindingMobilePhoneNumber=SharePreferenceManager.getUserBindingMobilePhoneNumber(this);
		String mobile = SharePreferenceManager.getMobile(this);
		// The mobile stored by this screen wins; only when it is empty does the "userPhone" key of
		// the "userInfo" preferences file fill the field.
		if (mobile.isEmpty()) {
			sharedPreferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			mobile = sharedPreferences.getString("userPhone", "");
			input.setText(mobile);
		} else {
			input.setText(mobile);
		}
		// The label, bind button and phone field change only when a number is stored. An empty
		// string means unbound, and the saved mobile stays in the field.
		if (!"".equals(userBindingMobilePhoneNumber)) {
			binding_phone_tv.setText("已绑定："+userBindingMobilePhoneNumber);
			binding_bn.setVisibility(View.GONE);
			input.setText(userBindingMobilePhoneNumber);
		}
		// The pickup text comes from the intent; the landmark button below treats a blank value as
		// a failed location fix.
		address_et.setText(result);
		String destination=SharePreferenceManager.getDestination(this);
		destination_input.setText(destination);
		address_replenish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if ("".equals(address_et.getText().toString().trim())) {
					showToast("定位未成功,无法加载周边地标,请返回地图页面重新定位或检查网络");
				} else {
					// Nearby landmarks are looked up around the original latLng, not around a
					// pickup changed later.
					intent.putExtra("lat", latLng.latitude);
					intent.putExtra("lon", latLng.longitude);
					intent.setClass(ImmediateActivity.this, AddressListActivity.class);
					// Request code 0; onActivityResult does not check the code and takes any
					// returned data as a landmark pick.
					startActivityForResult(intent, 0);
			    	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				}
		});
		// onResume calls this again right after onCreate; the null/FINISHED guard starts a second
		// fetch only when the first has already finished.
		GetObtainMobilePhoneByIMEITask();
	}
/**初始化控件*/
	private void initViews() {
		delete_et=(ImageView)findViewById(R.id.delete_et);
		delete_et.setOnClickListener(this);
		delete_et1=(ImageView)findViewById(R.id.delete_et1);
		delete_et1.setOnClickListener(this);
		get_address_list_btn=(ImageView)findViewById(R.id.get_address_list_btn);
		get_destination_list_btn=(ImageView)findViewById(R.id.get_destination_list_btn);
		input = (EditText) findViewById(R.id.mobile_et);
		input.addTextChangedListener(textWatcher);
		address_et=(TextView)findViewById(R.id.address_et);
		destination_input=(EditText)findViewById(R.id.destination_et);
		destination_input.addTextChangedListener(textWatcher1);
		rb1=(RadioButton)findViewById(R.id.RadioButton1);
		rb2=(RadioButton)findViewById(R.id.RadioButton2);
		rb3=(RadioButton)findViewById(R.id.RadioButton3);
		iv_yes_btn = (Button) findViewById(R.id.iv_yes);
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		iv_yes_btn.setOnClickListener(this);
		btn_title_left.setOnClickListener(this);
		get_address_list_btn.setOnClickListener(this);
		get_destination_list_btn.setOnClickListener(this);
		address_replenish=(Button)findViewById(R.id.address_replenish);
		binding_phone_tv=(TextView)findViewById(R.id.binding_phone_tv);
		binding_bn=(Button)findViewById(R.id.binding_bn);
		binding_bn.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled pick returns no data, so the pickup text, landmark name and coordinate
			// stay as they were.
			if(data!=null){
				Bundle bundle= data.getExtras();
				String address = bundle.getString("address");
				address_et.setText(address);
				String name=bundle.getString("name");
				address_replenish.setText(name);
				double lat=bundle.getDouble("lat");
				double lon=bundle.getDouble("lon");
				// From here BookTaxiTask sends this picked landmark's position instead of the
				// launch position.
				immediateLatLng= new LatLng(lat, lon);
			}
	}
	
	/**验证手机号*/
	private void checkMobile() {
		if (!this.checkNetWork()) {
			return;
		}
		// AsyncTask instances run only once, so a new one is made each time; a tap while one is
		// still running is ignored. The three starters below follow the same pattern.
		if (mCheckMobileTask == null || mCheckMobileTask.getStatus().equals(Status.FINISHED)) {
			mCheckMobileTask = new CheckMobileTask();
			mCheckMobileTask.execute();
		}
	}
	/**保存绑定的手机*/
	private void GetSaveBindingMobilePhoneTask() {
		if (!this.checkNetWork()) {
			return;
		}
		if (msBindingMobilePhoneTask==null || msBindingMobilePhoneTask.getStatus().equals(Status.FINISHED)) {
			msBindingMobilePhoneTask = new SaveBindingMobilePhoneTask();
			msBindingMobilePhoneTask.execute();
		}
	}
	
	/**获取绑定的手机号码及常用地址*/
	private void GetObtainMobilePhoneByIMEITask(){
		if (!this.checkNetWork()) {
			return;
		}
		if (moObtainMobilePhoneByIMEITask==null || moObtainMobilePhoneByIMEITask.getStatus().equals(Status.FINISHED)) {
			moObtainMobilePhoneByIMEITask = new ObtainMobilePhoneByIMEITask();
			moObtainMobilePhoneByIMEITask.execute();
		}
	}
	/**即时打车*/
	private void bookTaxi() {
		if (!this.checkNetWork()) {
			return;
		}
		if (mBookTaxiTask == null || mBookTaxiTask.getStatus().equals(Status.FINISHED)) {
			mBookTaxiTask = new BookTaxiTask();
			mBookTaxiTask.execute();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete_et: 
				input.setText("");
				break;
			case R.id.iv_yes:
				// The trimmed number is checked in order: empty, then empty pickup, then empty
				// destination, then format. Each early return saves a different subset of the
				// typed values, and the invalid-format branch saves none.
				final String mobile = input.getText().toString().trim();
				Message msg = new Message();
				if (mobile.isEmpty()) {
					SharePreferenceManager.setDestination(this, destination_input.getText().toString());
					showToast("手机号码不能为空");
					return;
				}else if (address_et.getText().toString().isEmpty()) {
					SharePreferenceManager.setMobile(this, mobile);
					SharePreferenceManager.setDestination(this, destination_input.getText().toString());
					showToast("地址不能为空");
					return;
				} else if (destination_input.getText().toString().isEmpty()) {
					SharePreferenceManager.setMobile(this, mobile);
					showToast("目的地不能为空");
					return;
				} else if (!StringUtils.isNotBlank(mobile) || !StringUtils.checkMobile(mobile)) {
					msg.obj = getString(R.string.validate_mobile);
					showToast(getString(R.string.validate_mobile));
					return;
				} else {
					// Must be stored before checkMobile: CheckMobileTask and
					// SaveBindingMobilePhoneTask read the number from preferences, not from the
					// field.
					SharePreferenceManager.setMobile(this, mobile); // 手机号
					SharePreferenceManager.setDestination(this, destination_input.getText().toString()); // 目的地
					// 验证手机号
					checkMobile();
				}
				break;
			case R.id.btn_title_left:
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				break;
			// Despite the button's name, a pick here fills the pickup: address_et, the landmark
			// button text and immediateLatLng taken from latlons at the same index.
			case R.id.get_destination_list_btn:
				//判断是否设置常用地址如已设置则跳出对话框显示
				if (!isCommonAddress) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
					customBuilder.setTitle("提示")
					.setMessage("您还未设置常用地址，是否进行设置")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent();
							intent.setClass(ImmediateActivity.this, CommonAddressActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				} else {
					TextView textView = new TextView(this);
					textView.setText("常用地址");
					textView.setBackgroundColor(getResources().getColor(R.color.black));
					textView.setTextColor(getResources().getColor(R.color.white));
					textView.setHeight(100);
					textView.setTextSize(16);
					textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					// With no entries no dialog appears, so the tap does nothing.
					if (commonList!=null&&commonList.size()!=0) {
						new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.Dialog))
						.setCustomTitle(textView)
						.setAdapter(new SimpleAdapter(this,commonList,R.layout.alertdialog_item,
								new String[]{"item1","item2"}, new int[]{R.id.alertdialog_item1,
								R.id.alertdialog_item2}),new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										address_et.setText(commonList.get(which).get("item1"));
										address_replenish.setText(commonList.get(which).get("item2"));
										// latlons[which] such as "31.2:121.5" becomes LatLng(31.2,
										// 121.5), which BookTaxiTask will send as the pickup.
										String[] immediatelalo=latlons[which].split(":");
										immediateLatLng= new LatLng(Double.parseDouble(immediatelalo[0]), Double.parseDouble(immediatelalo[1]));
									}
								}).create().show();
					}
				}
				break;
			// Picks here fill only the destination field, using the ADialog style rather than
			// Dialog.
			case R.id.get_address_list_btn:
				//判断是否设置常用地址如已设置则跳出对话框显示
				if (!isCommonAddress) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
					customBuilder.setTitle("提示")
					.setMessage("您还未设置常用地址，是否进行设置")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent();
							intent.setClass(ImmediateActivity.this, CommonAddressActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

				} else {
					TextView textView = new TextView(this);
					textView.setText("常用地址");
					textView.setBackgroundColor(getResources().getColor(R.color.black));
					textView.setTextColor(getResources().getColor(R.color.white));
					textView.setHeight(100);
					textView.setTextSize(16);
					textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					if (commonList!=null&&commonList.size()!=0){
						new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.ADialog))
						.setCustomTitle(textView)
						.setAdapter(new SimpleAdapter(this,commonList,R.layout.alertdialog_item,
								new String[]{"item1","item2"}, new int[]{R.id.alertdialog_item1,
								R.id.alertdialog_item2}),new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The destination text becomes "item1:item2"; the pickup point stays.
										destination_input.setText(commonList.get(which).get("item1")+":"+commonList.get(which).get("item2"));
									}
								}).create().show();
					}
				}
				break;
			case R.id.binding_bn:
				// On return onResume fetches the bound number again, so a number changed there
				// shows up on this screen.
				Intent intent1 = new Intent(this,UpdateMobilePhoneNumberActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);			
				break;	
			case R.id.delete_et1 :
				// Clearing the destination fires textWatcher1, which brings back the list button.
				destination_input.setText("");
		}
	}


	
	/**验证手机号是否合法，合法则进行预约出租车*/
	private class CheckMobileTask extends AsyncTask<Void, Void, Feed> {
	
		@Override
		protected void onPreExecute() {
			showProgressDialog(ImmediateActivity.this, "正在验证电话号码是否合法，请稍候...", "");
			super.onPreExecute();
		}
	
		@Override
		protected Feed doInBackground(Void... params) {
			// The number was saved to preferences by onClick just before this task started.
			String mobile = SharePreferenceManager.getMobile(ImmediateActivity.this);
			return ApiManager.getInstance().getMobileNumber(mobile);
		}
	
		@Override
		protected void onPostExecute(Feed result) {
			dismissprogressdialog();
			final String mobile = SharePreferenceManager.getMobile(ImmediateActivity.this);
			// The response has three outcomes: no feed or no error object means a network failure;
			// an error with both code and result set means the number was rejected; otherwise a
			// non-null obj means it was accepted. Any other shape shows nothing.
			if (result == null || result.getError() == null) {
				// 网络异常
				showToast(getResources().getString(R.string.net_error));
			} else if (result.getError().code != null && result.getError().result != null) {
				// 号码验证失败
				Toast.makeText(ImmediateActivity.this, getString(R.string.mobile_num_fail), 2000).show();
			} else if (result.getObj() != null) {
				 // 是否绑定了手机号
				if ("".equals(userBindingMobilePhoneNumber)) {
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(ImmediateActivity.this);
					customBuilder.setTitle("手机号绑定")
					.setMessage("首次打车将绑定您的手机号，您可在菜单栏中更换绑定手机，是否绑定当前预约手机号并预出租车？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The local value and field are set before the server answer, so the
							// UI shows the number as bound even if the save task later reports
							// "fail".
							SharePreferenceManager.setUserBindingMobilePhoneNumber(ImmediateActivity.this,mobile);
							userBindingMobilePhoneNumber=mobile;
							GetSaveBindingMobilePhoneTask();
							input.setText(userBindingMobilePhoneNumber);
							// 防止重复下单，5分钟之内不能再通知一次出租车
							long entryTime = SharePreferenceManager.getNewScheduleTime(ImmediateActivity.this);
							// First-binding path uses a 300000 ms window: last booking at T and
							// now T+240000 gives 240000, not above 300000, so booking is refused.
							if ( System.currentTimeMillis() - entryTime > 1000 * 60 * 5L) {
								String newTime = Long.toString(System.currentTimeMillis());
								SharePreferenceManager.setNewScheduleTime(ImmediateActivity.this, newTime);
								bookTaxi();
							} else {
								showToast("距离上次订车时间未超过2分钟，请稍后再订");
							}
						  dialog.dismiss();
						 }
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				} else {
					// Car count from the radio group: rb1 gives "1", rb2 gives "2", anything else
					// "3"; BookTaxiTask repeats this mapping.
					String number;
					if (rb1.isChecked())
					{number = "1";}
					else if (rb2.isChecked())
					{number = "2";}
					else { number= "3";}
					// 防止重复下单，2分钟之内不能再通知一次出租车
					long entryTime = SharePreferenceManager.getNewScheduleTime(ImmediateActivity.this);
					
					// Bound path uses a 120000 ms window: a gap of 130000 passes, a gap of 90000
					// is refused with the toast.
					if (System.currentTimeMillis() - entryTime > (1000 * 60 * 2L)) {
						String addaddress="";
						// The landmark button's placeholder text is left out of the summary; a
						// real landmark name is appended directly to the address.
						if (!"点击选择附近地标".equals(address_replenish.getText().toString().trim())) {
							addaddress=address_replenish.getText().toString().trim();
						}
						CustomDialog.Builder customBuilder = new CustomDialog.Builder( ImmediateActivity.this);
						customBuilder.setTitle("确认订单")
							.setMessage("电话号码："+input.getText().toString().trim()+"\n所在位置："+address_et.getText().toString().trim()+addaddress+"\n目的地："+destination_input.getText().toString().trim()+"\n订车数量："+number)
							.setPositiveButton("确认并订车", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The booking time is recorded only on confirm, so cancelling
									// the dialog starts no waiting period.
									String newTime = Long.toString(System.currentTimeMillis());
									SharePreferenceManager.setNewScheduleTime(ImmediateActivity.this, newTime);
									bookTaxi();
									dialog.dismiss();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).create().show();
					} else {
						showToast("距离上次订车时间未超过2分钟，请稍后再订");
					}
				}
			}
			super.onPostExecute(result);
		}
	
	}
	
	/**
	 * 保存绑定的手机号码
	 * **/
	private class SaveBindingMobilePhoneTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			showProgressDialog(ImmediateActivity.this, "正在绑定手机号，请稍候...", "");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			String mobile = SharePreferenceManager.getMobile(ImmediateActivity.this);
			// Sends the preference-stored number, the device IMEI and flag "2".
			String flag="2";
			return ApiManager.getInstance().SaveTheBindingMobilePhone(mobile,getSystemIMEI(),flag);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissprogressdialog();
			// Only "success" and "fail" give feedback; any other return, null included, closes the
			// progress dialog silently.
			if ("success".equals(result)) {
				showToast("手机号绑定成功");
			}else if ("fail".equals(result)) {		
				showToast(getResources().getString(R.string.net_error));
			}
			super.onPostExecute(result);
		}
	}
	
	/**获取绑定的手机号**/
	private class ObtainMobilePhoneByIMEITask extends AsyncTask<Void, Void, BookData>{

		@Override
		protected void onPreExecute() {
			showProgressDialog(ImmediateActivity.this, "正在获取手机号，请稍候...", "");
			super.onPreExecute();
		}
		@Override
		protected BookData doInBackground(Void... arg0) {
			// Queries by the device IMEI with flag "4"; the result carries both the bound number
			// and the saved addresses.
			String flag="4";
			return ApiManager.getInstance().GetMobilePhoneAndAddressByIMEI(getSystemIMEI(),flag);
		}
		@Override
		protected void onPostExecute(BookData result) {
			dismissprogressdialog();
			if (result!= null) {
				// Overwrites the value read from preferences in initData; an empty string means
				// unbound for CheckMobileTask.
				userBindingMobilePhoneNumber=result.phonemunber;
				// An empty number leaves the bind button visible and the phone field as it is.
				if (!"".equals(result.phonemunber)) {
					input.setText(result.phonemunber);
					binding_bn.setVisibility(View.GONE);					
					binding_phone_tv.setText("已绑定："+result.phonemunber);
				}
				// 重新加载常用地址，避免与 latlons 不一致
				commonList.clear();
				// Segments split on '#'; the first is skipped and each later one is
				// "item1:item2:lat:lon". For "x#Home:Road 1:31.2:121.5", address has length 2,
				// giving one map {item1 Home, item2 Road 1} and latlons ["31.2:121.5"]. A segment
				// with fewer than four parts throws.
				String[] address=result.address.split("#");
				if(address.length>1){
					isCommonAddress=true;
					// The array is rebuilt at the list's new size so indexes in the pick handlers
					// line up.
					latlons=new String[address.length-1];
					for (int i=0;i<address.length-1;i++){
						String[] subaddress=address[i+1].split(":");
						Map<String,String> map= new HashMap<String,String>();
						map.put("item1", subaddress[0]);
						map.put("item2", subaddress[1]);							
						commonList.add(map);
						latlons[i]=subaddress[2]+":"+subaddress[3];
					}
				}else {
					// With no entries commonList stays cleared, and the list buttons show the
					// setup prompt instead.
					isCommonAddress=false;
				}
			}else {
				showToast(getResources().getString(R.string.net_error));
			}
			super.onPostExecute(result);
		}
	}
	
	/**预约普通出租车*/
	private class BookTaxiTask extends AsyncTask<Void, Void, Feed> {
	    private final String TAG = null;
		/**
		 * Local record of the order, '#'-joined as mobile, pickup, destination, count, longitude,
		 * latitude and time; stored only when the server accepts.
		 */
		private String BookTaxiMessage; //记录订单内容
		
		@Override
	    protected void onPreExecute() {
	    showProgressDialog(ImmediateActivity.this, "正在为您订车，请稍候...", "");
	    super.onPreExecute();
	    }
	
	    @Override
	    protected Feed doInBackground(Void... params) {
		    // The order is built from the fields as they are when the task runs, not from
		    // preferences.
		    String mobile = input.getText().toString().trim();
		    String address = address_et.getText().toString().trim();
		    String addaddress=address_replenish.getText().toString().trim();
		    String destination = destination_input.getText().toString().trim();
		    StringBuffer finaladdress=new StringBuffer();
		    	// The placeholder text means no landmark was chosen, so nothing is appended to the
		    	// pickup.
		    	if ("点击选择附近地标".equals(addaddress)) {
					addaddress ="";
				}
		    	finaladdress.append(address).append(addaddress);
		    String number;
		    if (rb1.isChecked())
		    {number = "1";}
		    else if (rb2.isChecked())
		    {number = "2";}
		    else { number= "3";}
		    Feed feed;
		    // Both branches send the same request with longitude before latitude; the first only
		    // also clears Constants.location_sign when no InterestAddress came with the intent.
		    if (mInterestAddress == null && Constants.location_sign) {// 位置经纬度
		    	BookTaxiMessage=mobile+"#"+finaladdress.toString()+"#"+destination+"#"
						+number+"#"+immediateLatLng.longitude+"#"+immediateLatLng.latitude+"#"+getSystemTime();
		    	Constants.location_sign = false;
		    	feed = ApiManager.getInstance().bookTaxi(mobile,
		    				String.valueOf(immediateLatLng.longitude),
		    				String.valueOf(immediateLatLng.latitude), finaladdress.toString(), destination, "1",
		    					getSystemTime() + "", number, getSystemIMEI());
		    }else {
		    	BookTaxiMessage=mobile+"#"+finaladdress.toString()+"#"+destination+"#"
						+number+"#"+immediateLatLng.longitude+"#"+immediateLatLng.latitude+"#"+getSystemTime();
					// Reached when an InterestAddress was passed or location_sign is already
					// false; the flag is left unchanged.
					feed = ApiManager.getInstance().bookTaxi(mobile, 
		    					String.valueOf(immediateLatLng.longitude), String.valueOf(immediateLatLng.latitude),finaladdress.toString(), 
		    					destination, "1", getSystemTime() + "", number, getSystemIMEI());
		    	}
		    return feed;
	    }
	
	    @Override
	    protected void onPostExecute(Feed result) {
	    	dismissprogressdialog();
	    	// Same three-way response check as CheckMobileTask; a rejected order gets its own
	    	// apology toast.
	    	if (result == null || result.getError() == null) {
	    		// 网络异常
	    		showToast(getResources().getString(R.string.net_error));
	    	} else if (result.getError().code != null && result.getError().result != null) {
	    		// 订单失败
	    		showToast("抱歉，未能为您预定到出租车，请稍候再试或选择其他出行方式");
	    	} else if (result.getObj() != null) {
	    		com.zx.dccclient.model.Result r = (com.zx.dccclient.model.Result) result.getObj();
	    		// Only a "success" result records the order; any other result value shows nothing.
	    		if (r.result.equals("success")) {
	    			DatabaseManager db = new DatabaseManager(getApplicationContext());
	    			// Stores the order id with the '#' record, the status text "正在找车" and "0".
	    			db.insert_record(r.orderid,BookTaxiMessage,"正在找车","0");
	    			Log.i(TAG, "订车编号:" + r.orderid);
	    				// The service is handed the new order id with "booktaxifign" set to true.
	    				Intent intent = new Intent(ImmediateActivity.this, CrossingInfoService.class);
	    				intent.putExtra("orderid",r.orderid);
	    				intent.putExtra("booktaxifign", true);				
	    				startService(intent);
		    			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		    			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
		    			Date data = new Date(System.currentTimeMillis());
		    			String str_system = formatter.format(data);
		    			// Stored as "orderid#HH:mm:ss% message", e.g. "123#14:05:09%" followed by
		    			// a space and the status text, before OrderTimeActivity opens.
		    			SharePreferenceManager.setOrderTime(ImmediateActivity.this, r.orderid + "#" + str_system+ "%"+" 系统已接受您的订单，正在向车台提交...");
		    			Intent intent3 = new Intent(ImmediateActivity.this,OrderTimeActivity.class);
		    			startActivity(intent3);
		    			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		    			LayoutInflater inflater = LayoutInflater.from(ImmediateActivity.this);
		    			// Custom toast view from my_toast; its background alpha is set to 200 of
		    			// 255 so it is partly transparent.
		    			View view = inflater.inflate(R.layout.my_toast,(ViewGroup) findViewById(R.id.toast_layout_root));
		    			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.toast_layout_root);
		    			linearLayout.getBackground().setAlpha(200);
		    			TextView textView = (TextView) view.findViewById(R.id.my_textview);
		    			SpannableString ss = new SpannableString("您的订车信息已发送，请注意电话和短信通知");
		    			textView.setText(ss);
		    			Toast toast = new Toast(ImmediateActivity.this);
		    			toast.setDuration(Toast.LENGTH_LONG);
		    			toast.setView(view);
		    			toast.setGravity(Gravity.CENTER, 0, 0);
		    			toast.show();
	    			}
	    		}			
	    		super.onPostExecute(result);
			}
		}
	
	@Override
	protected void onDestroy() {
		// Each task is cancelled with interruption and its field cleared.
		if (mCheckMobileTask != null) {
			mCheckMobileTask.cancel(true);
			mCheckMobileTask = null;
		}
		if (mBookTaxiTask != null) {
			mBookTaxiTask.cancel(true);
			mBookTaxiTask = null;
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
	protected void onResume() {
		// Refreshes the bound number and the common addresses each time the screen returns, such
		// as after CommonAddressActivity or UpdateMobilePhoneNumberActivity.
		GetObtainMobilePhoneByIMEITask();
		super.onResume();
	    MobclickAgent.onPageStart("即时打车");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd("即时打车");
		 MobclickAgent.onPause(this);
	}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back finishes with the reverse slide animation; the key event still goes on to the
	// superclass.
	if (keyCode == KeyEvent.KEYCODE_BACK ) { 
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); 
	}
	return super.onKeyDown(keyCode, event);
}
	
	TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        	
        	// The clear icon for the phone field shows only while the trimmed text is non-empty.
        	if ("".equals(input.getText().toString().trim())) {
				delete_et.setVisibility(View.GONE);
				
			} else {
				delete_et.setVisibility(View.VISIBLE);

			}
        }


	};
	
	
	TextWatcher textWatcher1 = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        	
        	// The destination clear icon and get_address_list_btn swap places: the list button
        	// shows only while the destination is blank.
        	if ("".equals(destination_input.getText().toString().trim())) {
				delete_et1.setVisibility(View.GONE);
				get_address_list_btn.setVisibility(View.VISIBLE);
				
				
			} else {
				delete_et1.setVisibility(View.VISIBLE);
				get_address_list_btn.setVisibility(View.GONE);
			}
        }

	};
}
