/*
 * Ties a map screen to location fixes, NFC tag reads, point-of-interest search, coordinate
 * correction and advert-image refresh, and leaves empty protected hooks for subclasses to react.
 * Coordinates are held scaled by 100000 in static fields shared by all instances, so a fix taken
 * on one screen is visible to the others. A position request reads the last fix from the
 * application object, waits ten seconds through the handler if there is none, and then calls
 * gps2Maps, which fires rightGeoPointOK. NFC tags reach onNFCMonitor from two routes: the launch
 * intent checked in onResume, or foreground dispatch delivering onNewIntent. Each of the three
 * async tasks is started through a guard that allows only one unfinished run at a time.
 */
package com.zx.dccclient;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.locSDK.test.Location;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapActivity;
import com.veltebex.mapapi.PoiItem;
import com.veltebex.mapapi.PoiPagedResult;
import com.veltebex.mapapi.PoiSearch;
import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.constants.Constants;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.database.InterestSet;
import com.zx.dccclient.model.InterestAddress;
import com.zx.dccclient.model.Rectification;
import com.zx.dccclient.model.Result;
import com.zx.dccclient.utils.FileHelper;
import com.zxjpclient.view.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Base map activity. Foreground NFC dispatch must be enabled in onResume and disabled in onPause,
 * so subclasses that override either method must call super.
 */
@TargetApi(10)
public class BaseMapActivity extends MapActivity {
    /**
     * Dialog ids handled by onCreateDialog. ERROR_GPS_SETTING has no case there, so it falls
     * through to the superclass.
     */
    protected static final int ERROR_NETWORK_SETTING = 0x01;
    protected static final int ERROR_NETWORK_RETRY = 0x02;
    protected static final int ERROR_GPS_SETTING = 0x03;
    /**
     * Request codes for settings screens. onActivityResult re-checks the matching service when the
     * user comes back.
     */
    private static final int NETWORK_REQUEST_CODE = 500;
    private static final int GPS_REQUEST_CODE = 501;
    /**
     * Handler message codes. MSG_NETWORK_REQUEST only schedules MSG_LAST_LOCATION_REQUEST ten
     * seconds later.
     */
    private static final int MSG_NETWORK_REQUEST = 0x01;
    private static final int MSG_LAST_LOCATION_REQUEST = 0x02;
    /**
     * Both points are static, so every instance sees the same values, and they are stored as
     * degrees times 100000, for example 22.5 degrees becomes 2250000.0.
     */
    public static LatLng mGeoPoint;// 当前GPS获取地点
    public static LatLng mRightGeoPoint;// 经过服务器矫正后的周围最优点
    protected InterestAddress mInterestAddress;
    protected LayoutInflater mLayoutInflater;
    private PopupWindow mPopupWindow;
    private boolean mWriteMode = false;
    private NfcAdapter mNfcAdapter;
    /**
     * Formats timestamps for getSystemTimeChina. It is one shared formatter instance, so it should
     * be used from the UI thread only.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
    private DatabaseManager mDatabaseManager = null;
    private final String TAG = BaseMapActivity.class.getName();

    protected InterestAddressTask mInterestAddressTask;// 查询周边地址

    protected RectificationTask mRectificationTask;// 坐标校正

    private UpdateADAsyncTask mUpdateADAsyncTask;// AD广告信息更新异步访问
    
    /**
     * Fallback position, already scaled by 100000 like every fix. The handler replaces it with
     * each real fix and falls back to it when no fix is available.
     */
    protected static LatLng geoUser = new LatLng(22.77777 * 100000, 108.33333 * 100000);
    private String mInputString;
    private PendingIntent mNfcPendingIntent;
    // 用于scan tag阶段的读模式,兼容 Ndef 格式
    private IntentFilter[] mNdefExchangeFilters;
    /**
     * Passed to enableForegroundDispatch. Each inner array is a set of techs that must all match,
     * and a tag matching any one array is dispatched here.
     */
    private String[][] mNfcTechLists;

    private LocationClient mLocClient;
    private FileHelper fileHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Location and NFC are set up before the inflater, database and file helper, and onResume
        // relies on mNfcAdapter having been resolved here.
        super.onCreate(savedInstanceState);
        initLocation();
        initNFC();// 初始化nfc监听器
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDatabaseManager = new DatabaseManager(getApplicationContext());
        fileHelper = new FileHelper(FileHelper.FILE_LOCATION);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception while parsing a tag, such as a missing extra or a payload shorter than
        // three characters, is logged and swallowed, so the foreground dispatch below is still
        // enabled.
        try {
            // getIntent() is the launch intent, and onNewIntent does not replace it. Its action is
            // cleared once the tag is read, so a later resume does not take the same tag again.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())
                    || NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction())) {
                String result = "";
                // getNdefMessages returns null for the tech-discovered action, and indexing it
                // then throws into the catch below. With no NDEF extra, the payload is empty and
                // substring(3) throws.
                byte[] payload = getNdefMessages(getIntent())[0].getRecords()[0].getPayload();

                Tag tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
                byte[] bytesId = tag.getId();
                getIntent().setAction(null);
                StringBuffer ID = new StringBuffer();
                // Appends each signed byte in decimal with no separator, so bytes 0x04,0xA1 give
                // "4-95". This differs from the hex form that getHexId would give ("04A1").
                for (int i = 0; i < bytesId.length; i++) {
                    ID.append(bytesId[i]);
                }
                Log.i(TAG, "NFCId为：" + ID);
                result = new String(payload);
                // Drops the first three characters of the payload and passes the rest to the hook
                // as the tag content.
                result = result.substring(3);
                onNFCMonitor(result, ID.toString());
            }
        } catch (Exception e) {
            Log.e(TAG, "标签扫描失败:" + e);
        }
        // Re-enabled on every resume because onPause always disables dispatch when an adapter
        // exists.
        if (mNfcAdapter != null) {
            enableNdefExchangeMode();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Android requires foreground dispatch to be turned off before the activity leaves the
        // foreground.
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    private void initLocation() {
        // The location client is owned by the application object, so the cast requires the app's
        // Application class to be that type.
        mLocClient = ((Location) getApplication()).mLocationClient;
        // 启动线程定位
        mLocClient.requestLocation();
    }

    private void initNFC() {
        // On devices without NFC the adapter is null. The pending intent, filters and tech lists
        // then stay null, and every NFC call is guarded by the null check.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null) {
            // SINGLE_TOP makes tags scanned while this screen is on top come back to this instance
            // through onNewIntent instead of starting a new activity.
            mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    0);
            IntentFilter ndefDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            try {
                // The wildcard MIME type makes the filter match NDEF tags of any content type.
                ndefDetected.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
            }
            mNdefExchangeFilters = new IntentFilter[] { ndefDetected };
            mNfcTechLists = new String[][] { new String[] { Ndef.class.getName() }, new String[] { NdefFormatable.class.getName() },
                    new String[] { NfcV.class.getName() } };
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Only NDEF_DISCOVERED is parsed here. Tech-discovered or tag-discovered intents from
            // foreground dispatch fall to the failure toast.
            if (!mWriteMode && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                NdefMessage[] msgs = getNdefMessages(intent);
                String result = "";
                result = new String(msgs[0].getRecords()[0].getPayload());
                result = result.substring(3);
                // The payload is already trimmed above, so the tag id is read only after the
                // content succeeds; a short payload skips the hook entirely.
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // get tag id
                byte[] bytesId = tag.getId();
                StringBuffer ID = new StringBuffer();
                for (int i = 0; i < bytesId.length; i++) {
                    ID.append(bytesId[i]);
                }
                Log.i(TAG, "NFCId为：" + ID);
                Log.i(TAG, "获取到标签内容:" + result);
                onNFCMonitor(result, ID.toString());
            } else {
                showToast("NFC标签扫描失败，请重试");
            }
        } catch (Exception e) {
            Log.e(TAG, "标签扫描失败2:" + e);
        }
    }

    /**
     * 读取 Intent 中的 NDEF 消息，无消息时返回一条空记录
     */
    private NdefMessage[] getNdefMessages(Intent intent) {
        NdefMessage[] msgs = null;
        String action = intent.getAction();
        // For any other action, including tech-discovered, msgs stays null after the toast, and
        // callers that index the result end up in their catch blocks.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                // Each raw Parcelable is cast one by one, because the extra is returned as
                // Parcelable[] and cannot be cast as a whole array.
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {
                // Unknown tag type
                byte[] empty = new byte[] {};
                // Placeholder record with empty type, id and payload, so callers always find at
                // least one record at index 0.
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
                msgs = new NdefMessage[] { msg };
            }
        } else {
            showToast("NFC标签扫描异常");
        }
        return msgs;
    }

    private void enableNdefExchangeMode() {
        mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mNdefExchangeFilters, mNfcTechLists);
    }

    /**
     * Empty hook that receives the trimmed tag content and the decimal tag id from both NFC paths.
     */
    protected void onNFCMonitor(String content, String tagId) {
    }

    /**
     * Each view is optional, so layouts without the search bar can still call this.
     */
    protected void initSearchViews() {
        View v = findViewById(R.id.iv_arrow_down);
        if (v != null) {
            v.setOnClickListener(mOnClickListener);
        }

        v = findViewById(R.id.ib_search);
        if (v != null) {
            v.setOnClickListener(mOnClickListener);
        }

        v = findViewById(R.id.ib_interest_back);
        if (v != null) {
            v.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Created as a field on the UI thread, so both messages are handled there and may touch views
     * and dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NETWORK_REQUEST:
                    // Gives the location client ten seconds to produce a fix before the stored
                    // values are read again.
                    mHandler.sendEmptyMessageDelayed(MSG_LAST_LOCATION_REQUEST, 10000);
                    break;

                case MSG_LAST_LOCATION_REQUEST:
                    dismissprogressdialog();
                    String sLon = String.valueOf(((Location) getApplication()).lonGeo);
                    String sLat = String.valueOf(((Location) getApplication()).latGeo);
                    // Zero or the string form of Double.MIN_VALUE in either coordinate means no
                    // fix. In that case gps2Maps is not called, so rightGeoPointOK never fires for
                    // this request.
                    if ((sLon.equals("0.0")) || (sLat.equals("0.0")) || (sLon.equals("4.9E-324")) || (sLat.equals("4.9E-324"))) {
                        // Without a fix, geoUser is used. It holds the initial point, scaled like
                        // every fix, until a first fix replaces it.
                        mGeoPoint = geoUser;

                        showToast(R.string.none_location);

                        break;
                    }

                    // Unlike getCurrentGeoPoint, this path stores the scaled fix without the
                    // -300/-50 offsets, and it also updates the fallback.
                    geoUser = new LatLng(((Location) getApplication()).latGeo * 100000, ((Location) getApplication()).lonGeo * 100000);
                    mGeoPoint = geoUser;
                    gps2Maps();
                    break;
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                // Reached only from the popup built under iv_arrow_down, so mPopupWindow is
                // non-null when dismiss runs.
                case R.id.tv_my_position:
                    showToast(R.string.gps_waiting);
                    getCurrentGeoPoint();
                    mPopupWindow.dismiss();
                    break;
                case R.id.tv_history_position:
                    // The popup history item reads entries with flag true. The interest-back
                    // button below reads flag false, the same flag the search task passes when it
                    // inserts results.
                    List<InterestAddress> list = InterestSet.getInterest(BaseMapActivity.this, true);
                    if (list.size() > 0) {
                        showInterstAddress(list);
                    } else {
                        showToast(R.string.history_none);
                    }
                    mPopupWindow.dismiss();
                    break;
                case R.id.ib_search:
                    EditText et = (EditText) findViewById(R.id.et_search);
                    mInputString = et.getText().toString().trim();
                    if (("").equals(mInputString)) {
                        BaseMapActivity.this.showToast("搜索框不能为空");
                    } else
                        getInterestAddress();
                    break;
                case R.id.iv_arrow_down:
                    // The arrow works as a toggle: a second tap closes an open popup instead of
                    // building a new one.
                    if (BaseMapActivity.this.mPopupWindow != null && BaseMapActivity.this.mPopupWindow.isShowing()) {
                        BaseMapActivity.this.mPopupWindow.dismiss();
                        return;
                    }

                    View contentView = BaseMapActivity.this.mLayoutInflater.inflate(R.layout.popup_layout, null);

                    // The popup items reuse this listener, so their clicks land in the
                    // tv_my_position and tv_history_position cases above.
                    contentView.findViewById(R.id.tv_my_position).setOnClickListener(mOnClickListener);
                    contentView.findViewById(R.id.tv_history_position).setOnClickListener(mOnClickListener);

                    BaseMapActivity.this.mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    BaseMapActivity.this.mPopupWindow.setOutsideTouchable(false);

                    // Shifts the popup left by the size60 dimension so it does not hang off to the
                    // right of the arrow.
                    int offsetX = BaseMapActivity.this.getResources().getDimensionPixelSize(R.dimen.size60);
                    BaseMapActivity.this.mPopupWindow.showAsDropDown(v, -offsetX, 0);
                    break;
                case R.id.ib_interest_back:
                    List<InterestAddress> list2 = InterestSet.getInterest(BaseMapActivity.this, false);
                    if (list2.size() > 0) {
                        showInterstAddress(list2);
                    } else {
                        showToast(R.string.history_none);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        unRegisterLocationListener();
        // Clears pending handler messages so a delayed location check cannot run on a destroyed
        // activity. Both tasks are cancelled for the same reason.
        mHandler.removeMessages(MSG_NETWORK_REQUEST);
        mHandler.removeMessages(MSG_LAST_LOCATION_REQUEST);
        if (mRectificationTask != null) {
            mRectificationTask.cancel(true);
        }
        if (mInterestAddressTask != null) {
            mInterestAddressTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case ERROR_NETWORK_SETTING:
                // 提示用户打开网络完成定位
                builder.setTitle(getString(R.string.network_info_title));
                builder.setMessage(getString(R.string.network_info_msg)).setCancelable(true)
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The result comes back to onActivityResult with
                                // NETWORK_REQUEST_CODE, which re-runs checkNetWork.
                                startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), NETWORK_REQUEST_CODE);
                            }
                        });
                builder.setNegativeButton(R.string.cancel, null);
                dialog = builder.create();
                break;
            case ERROR_NETWORK_RETRY:
                builder.setTitle(R.string.network_error_title);
                builder.setMessage(R.string.network_error_msg).setCancelable(true).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // retry is an empty hook here, so the button does nothing unless a
                        // subclass overrides it.
                        retry();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                dialog = builder.create();
                break;

            default:
                // Unknown ids, ERROR_GPS_SETTING among them, are left to the default dialog
                // handling.
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case NETWORK_REQUEST_CODE:
                // Only re-checks the service, which shows a toast if it is still unavailable.
                // Nothing is restarted from here.
                checkNetWork();
                break;
            case GPS_REQUEST_CODE:
                checkGPS();
                break;
        }
    }

    private void registerLocationListener() {
        // 启动定位
        mLocClient.requestLocation();
    }

    private void registerNetworkLocationListener() {
    }

    private void unRegisterLocationListener() {
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finished or cancelled touch on the activity closes the popup, because
        // setOutsideTouchable(false) stops the popup closing itself on outside touches.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
        return super.onTouchEvent(event);
    }

    protected boolean checkNetWork() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Counts as connected when any active network exists and reports itself available. It does
        // not test whether a server is reachable.
        if (info != null && info.isAvailable()) {
            return true;
        } else {
            showToast("网络连接错误，请检查您的网络配置！");
            return false;
        }
    }

    /**
     * 获取当前系统时间
     * 
     * @return UNIX TimeStamp
     */
    protected long getSystemTime() {
        // Milliseconds since the epoch, not seconds.
        return System.currentTimeMillis();
    }

    /**
     * 获取当前系统时间
     * 
     * @return String China SimpleDateFormat
     */
    protected String getSystemTimeChina(long timestamp) {
        // Expects milliseconds, such as the value from getSystemTime.
        return mSimpleDateFormat.format(new Date(timestamp));
    }

    protected String getSystemIMEI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    protected boolean checkGPS() {
        boolean gpsReady = true;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Fails only when both the GPS and the network provider are off, so network location alone
        // passes.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            gpsReady = false;
            showToast("GPS获取失败");
        }
        return gpsReady;
    }

    protected void showToast(int strId) {
        Toast.makeText(this, getString(strId), Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    protected void retry() {
    }

    protected void getCurrentGeoPoint() {
        // The dialog stays up until gps2Maps or the delayed handler message dismisses it.
        showProgressDialog(BaseMapActivity.this, "正在等待定位，请稍候...", "");
        mLocClient.requestLocation();
        // Clears any address chosen earlier so the new position is not mixed with an old
        // selection.
        mInterestAddress = null;

        String sLon = String.valueOf(((Location) getApplication()).lonGeo);
        String sLat = String.valueOf(((Location) getApplication()).latGeo);
        // In test mode the stored default coordinates are used and no real fix is read.
        if (Constants.mIsTest) {
            mGeoPoint = new LatLng(Constants.POINTX_DEFAULT * 100000, Constants.POINTY_DEFAULT * 100000);
            Constants.location_sign = false;
            gps2Maps();
        } else {
            if ((sLon.equals("0.0")) || (sLat.equals("0.0")) || (sLon.equals("4.9E-324")) || (sLat.equals("4.9E-324"))) {
                // No fix yet: the handler waits ten seconds and then either uses the fix or falls
                // back to geoUser.
                mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST);
                return;
            }
            // Scales to 1e5 units, subtracts fixed offsets and truncates to int. For example
            // latitude 22.5 becomes 2250000 - 300 = 2249700.
            int x = (int) (((Location) getApplication()).latGeo * 100000 - 300);
            int y = (int) (((Location) getApplication()).lonGeo * 100000 - 50);
            mGeoPoint = new LatLng(x, y);
            // Unscaled degrees are kept here, and the search task uses them as the search centre.
            Constants.POINTX_DEFAULT = ((Location) getApplication()).latGeo;
            Constants.POINTY_DEFAULT = ((Location) getApplication()).lonGeo;
            Constants.location_sign = true;

            gps2Maps();
        }
    }

    protected void gps2Maps() {
        // Closes the waiting dialog before the hook runs. It does not start the rectification
        // task; that is getRefLatAndLon.
        dismissprogressdialog();
        rightGeoPointOK();
    }

    protected void geoPointOK() {
    }

    protected void rightGeoPointOK() {
    }

    private void showInterstAddress(final List<InterestAddress> list) {
        hideSoftkeyboard();

        // Names are copied in list order, so the clicked index maps back to the same list entry.
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.get(i).name;
        }
        new AlertDialog.Builder(this).setTitle(R.string.select_interest_address).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                InterestAddress interestAddress = list.get(which);
                showItemDialog(interestAddress);
            }
        }).show();
    }

    protected void showItemDialog(final InterestAddress interestAddress) {
    }

    private void hideSoftkeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        EditText et = (EditText) findViewById(R.id.et_search);

        if (et != null && et.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    private class RectificationTask extends AsyncTask<Void, Void, Feed> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Feed doInBackground(Void... params) {
            // Sends mGeoPoint in its stored form, scaled by 100000. mGeoPoint must be set before
            // this task is started.
            String lon = String.valueOf(mGeoPoint.longitude);
            String lat = String.valueOf(mGeoPoint.latitude);
            return ApiManager.getInstance().getRectification(lon, lat);
        }

        @Override
        protected void onPostExecute(Feed result) {
            super.onPostExecute(result);
            // A null feed or a feed without an error object is treated as a network failure.
            if (result == null || result.getError() == null) {
                BaseMapActivity.this.showToast(getResources().getString(R.string.net_error));
            } else if (result.getError().code == null || result.getError().result == null) {// 没有错误很正常
                if (result.getObj() != null) {
                    Rectification ref = (Rectification) result.getObj();

                    // mRightGeoPoint is replaced only when both coordinates are non-empty. The
                    // server returns degrees, which are scaled by 100000 here to match mGeoPoint.
                    if (ref != null && ref.lon != null && ref.lat != null && !ref.lon.equals("") && !ref.lat.equals("")) {
                        mRightGeoPoint = new LatLng(Double.parseDouble(ref.lat) * 100000, Double.parseDouble(ref.lon) * 100000);

                        rightGeoPointOK();
                    }

                }
            } else {
                System.out.println(result.getError().result);
                BaseMapActivity.this.showToast(result.getError().result);
            }
        }
    }

    private class InterestAddressTask extends AsyncTask<Void, Void, PoiPagedResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(BaseMapActivity.this, "正在搜索中，请稍候...", "");
        }

        @Override
        protected PoiPagedResult doInBackground(Void... params) {
            // 1. 建立请求 GeoPoint
            GeoPoint geoPoint = new GeoPoint((int) (Constants.POINTX_DEFAULT * 100000), (int) (Constants.POINTY_DEFAULT * 100000));
            // Search area of radius 50000 around the last stored default position, scaled to 1e5
            // units as the point expects.
            PoiSearch.SearchBound bnd = new PoiSearch.SearchBound(geoPoint, 50000);
            PoiSearch.Query query = new PoiSearch.Query(mInputString, "", "");

            // 2.1初始化PoiSearch
            PoiSearch poiSearch = new PoiSearch(BaseMapActivity.this, query);
            poiSearch.setBnd(bnd);

            // 2.2 检索POI
            PoiPagedResult pageResult = null;
            try {
                // An IOException leaves pageResult null, which onPostExecute reports as a network
                // error.
                pageResult = poiSearch.searchPOI();
            } catch (IOException e) {
            }

            return pageResult;
        }

        @Override
        protected void onPostExecute(PoiPagedResult result) {
            super.onPostExecute(result);
            dismissprogressdialog();
            try {
                // Only the first page of results is used. A null result or page ends the task with
                // the network-error toast.
                if (result == null || result.getPage(1) == null) {
                    BaseMapActivity.this.showToast(getResources().getString(R.string.net_error));
                    return;
                }
            } catch (IOException e) {
            }

            try {
                List<PoiItem> resultList = result.getPage(1);

                ArrayList<InterestAddress> list = new ArrayList<InterestAddress>();
                // 返回的对象
                Feed feed = new Feed();
                feed.setError(new Result());

                for (int i = 0; i < resultList.size(); i++) {
                    PoiItem item = resultList.get(i);
                    InterestAddress interestAddress = new InterestAddress();

                    // Converts the 1e5 integer coordinates back to degree strings, for example
                    // 2250000 becomes "22.5".
                    interestAddress.lat = item.getPoint().getLatitudeE5() / 100000.0 + "";
                    interestAddress.lon = item.getPoint().getLongitudeE5() / 100000.0 + "";
                    interestAddress.name = item.toString();
                    interestAddress.address = item.getSnippet();

                    list.add(interestAddress);
                }
                feed.setList(list);

                // The feed is built locally, so these checks depend only on the fresh Result and
                // the list filled above.
                if (feed == null || feed.getError() == null) {
                    BaseMapActivity.this.showToast(getResources().getString(R.string.net_error));
                } else if (feed.getError().code != null && feed.getError().result != null) {
                    BaseMapActivity.this.showToast(feed.getError().result);
                } else {
                    List<InterestAddress> list1 = feed.getList();
                    if (list1.size() == 0) {
                        BaseMapActivity.this.showToast(R.string.search_none);
                        return;
                    } else {
                        // 先删除所有 再插入
                        InterestSet.deleteAllBeforeTimeInterest(BaseMapActivity.this);
                        // Stored entries are deleted first, then each result is inserted with flag
                        // false, so the store holds only the latest search.
                        for (int i = 0; i < list1.size(); i++) {
                            InterestSet.insertInterest(BaseMapActivity.this, list1.get(i), false);
                        }

                        showInterstAddress(list1);
                    }

                }
            } catch (IOException e) {
            }
        }
    }
    
    protected void getRefLatAndLon() {
        // A new task instance is created each run because an AsyncTask can execute only once. The
        // status check allows at most one unfinished run.
        if (checkNetWork() && (mRectificationTask == null || mRectificationTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
            mRectificationTask = new RectificationTask();
            mRectificationTask.execute();
        }
    }

    protected void getInterestAddress() {
        // Same single-run guard as the rectification task. mInputString must already hold the
        // search text.
        if (checkNetWork() && (mInterestAddressTask == null || mInterestAddressTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
            mInterestAddressTask = new InterestAddressTask();
            mInterestAddressTask.execute();
        }
    }

    /**
     * 启动广告图片更新检测
     * 
     * @param pageno
     */
    protected void getUpdateADTask(String pageno) {
        if (checkNetWork() && (mUpdateADAsyncTask == null || mUpdateADAsyncTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
            mUpdateADAsyncTask = new UpdateADAsyncTask();
            // pageno becomes params[0] in doInBackground and selects the advert page on the server
            // and in the database.
            mUpdateADAsyncTask.execute(pageno);// 当前页面
        }
    }

    protected void cancelUpdateADTask() {
        if (mUpdateADAsyncTask != null) {
            // Cancelling with interruption and clearing the field lets the next getUpdateADTask
            // start a fresh task.
            mUpdateADAsyncTask.cancel(true);
            mUpdateADAsyncTask = null;
        }
    }

    /**
     * 广告图片更新检测异步访问
     * 
     */
    private class UpdateADAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            ApiManager apiManager = new ApiManager();
            // 获取服务器端各广告图片的时间
            Map<String, String> map = apiManager.InspectADUpdate(params[0]);
            // Checks advert slots 1 to 6. The server map is keyed by the slot number as a string.
            for (int i = 1; i < 7; i++) {
                // 查询本地数据库中广告图片时间戳
                String db_time = BaseMapActivity.this.mDatabaseManager.query_ad(params[0], Integer.toString(i));

                // Slots the server does not report are skipped. The database time must be non-null
                // for the comparison below.
                if (map.get(i + "") != null) {
                    // Compares strings lexicographically, which matches time order only when both
                    // sides use the same fixed-width format.
                    int flag = db_time.compareTo(map.get(i + ""));// 数据库时间与服务器时间相比较
                    // flag < 0 表示数据库时间早于服务器时间，删除本地旧图片
                    if (flag < 0) {
                        // Only the local image file "<pageno>_<slot>.jpg" is deleted. The database
                        // timestamp is not changed here.
                        String filename = params[0] + "_" + i + ".jpg";
                        File file = new File(FileHelper.FILE_LOCATION + filename);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
            return null;
        }

    }

    /**
     * Two uppercase hex digits per byte, in order, so bytes 0x04,0xA1 give "04A1".
     */
    protected String getHexId(byte[] bytesId) {
        // change to HexString
        StringBuilder sb = new StringBuilder();
        for (byte b : bytesId) {
            sb.append(byteToHex(b));
        }
        return sb.toString();
    }

    protected String byteToHex(int i) {
        // Masking makes sign extension harmless. Byte 0xA1 arrives as -95, -95 & 0xF0 = 160, and
        // 160 >> 4 = 10 gives 'A', while -95 & 0xF = 1 gives '1'.
        char b1 = getChar((i & 0xF0) >> 4);
        char b2 = getChar(i & 0xF);
        return String.valueOf(b1) + String.valueOf(b2);
    }

    protected char getChar(int i) {
        // Adds 48 to reach '0'-'9' and 55 to reach 'A'-'F' (10 + 55 = 65 = 'A'). Values outside
        // 0-15 are rejected.
        if (i >= 0 && i <= 9) {
            return (char) (i + 48);
        } else if (i >= 10 && i <= 15) {
            // 10-15 映射为 'A'-'F'
            return (char) (i + 55);
        } else {
            throw new IllegalArgumentException("error byte:" + i);
        }
    }

    /**
     * Holds only the most recent progress dialog. showProgressDialog overwrites it and
     * dismissprogressdialog clears it.
     */
    private ProgressDialog pd;

    /**
     * 显示进度条
     * @param context 上下文
     * @param content 内容
     * @param title 标题
     */
    public void showProgressDialog(Context context, String content, String title) {
        // Each call builds a new dialog in pd. Touching outside cancels it, which leaves pd set
        // until the next dismiss.
        pd = new ProgressDialog(context, R.style.dialog_style, content, title);
        pd.setContentView(R.layout.progress_dialog);
        pd.setCanceledOnTouchOutside(true);
        pd.show();
    }

    /**
     * 取消进度条
     */
    public void dismissprogressdialog() {
        // Clearing pd after dismissing makes repeated calls harmless, such as gps2Maps and the
        // handler both dismissing.
        if (null != pd) {
            pd.dismiss();
            pd = null;
        }
    }
}
