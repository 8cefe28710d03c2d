/*
 * Turns an NFC tag scan into a background request. initNFC, run from onCreate, builds the pending
 * intent, MIME filter and tech lists for foreground dispatch. onResume enables that dispatch and
 * onPause disables it. A tag reaches the activity in one of two ways: the intent that started it,
 * read in onResume, or an intent delivered while it is on top, read in onNewIntent. In both cases
 * the first record's payload, minus its first three characters, and the hex-encoded tag id go to
 * onNFCMonitor. onNFCMonitor starts a BaseRFIDAsyncTask, which onDestroy cancels.
 */
package com.zx.dccclient;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.baidu.locSDK.test.Location;
import com.zx.clcwclient.asynctask.BaseRFIDAsyncTask;

/**
 * NFC标签处理的入口
 * 
 */
@SuppressLint("NewApi")
public class NFCActivity extends BaseActivity {
	/**
	 * Each inner array is one alternative for foreground dispatch, so a tag offering Ndef,
	 * NdefFormatable or NfcV matches; stays null when the device has no adapter.
	 */
	private String[][] mNfcTechLists;
	/**
	 * The single outstanding RFID task; onNFCMonitor reads its status to decide whether a new scan
	 * may start one.
	 */
	private BaseRFIDAsyncTask mBaseRFIDAsyncTask;
	// NFC适配器
	private NfcAdapter mNfcAdapter;
	private PendingIntent mNfcPendingIntent;
	private final String TAG = NFCActivity.class.getName();
	/**
	 * While false, onNewIntent processes NDEF intents instead of showing the failure toast.
	 */
	private boolean mWriteMode = false;
	private IntentFilter[] mNdefExchangeFilters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNFC();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// Any of the three discovery actions counts, so a launch through a tech or tag filter
			// is read as well as an NDEF one.
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent()
					.getAction())
					|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent()
							.getAction())
					|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent()
							.getAction())) {
				// 取出封装在intent中的TAG
				byte[] result = getNdefMessages(getIntent())[0].getRecords()[0]
						.getPayload();
				Tag tagFromIntent = getIntent().getParcelableExtra(
						NfcAdapter.EXTRA_TAG);
				byte[] bytesId = tagFromIntent.getId();
				Log.i(TAG, "NFCId为：" + getHexId(bytesId));
				// The tag is read once: a later resume, as after onNewIntent, does not take it again.
				getIntent().setAction(null);
				// The payload is decoded with the platform default charset before the first three
				// characters are dropped; a payload shorter than three characters makes substring
				// throw, and the catch below only logs it.
				onNFCMonitor(new String(result).substring(3),
						getHexId(bytesId));
			}
		} catch (Exception e) {
			Log.e(TAG, "标签扫描失败:" + e);
		}
		// Dispatch is re-enabled on every resume because onPause turns it off.
		if (mNfcAdapter != null) {
			enableNdefExchangeMode();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (mBaseRFIDAsyncTask != null) {
			mBaseRFIDAsyncTask.cancel(true);
			mBaseRFIDAsyncTask = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化NFC
	 */
	private void initNFC() {

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		if (mNfcAdapter != null) {

			// 用PendingInternt指向自己，这样就能在NFC标签第一时间过来的时候，能够被及时捕获
			mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
					0);

			// 过滤，过滤出那些能符合我们处理的NFC信息
			IntentFilter ndef = new IntentFilter(
					NfcAdapter.ACTION_NDEF_DISCOVERED);
			try {
				ndef.addDataType("*/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
			}
			mNdefExchangeFilters = new IntentFilter[] { ndef };

			// NFC种类列表
			mNfcTechLists = new String[][] { new String[] { Ndef.class.getName() },
					new String[] { NdefFormatable.class.getName() },
					new String[] { NfcV.class.getName() } };

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// 在前台显示时，是否激活写入模式
			if (!mWriteMode
					&& NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent
							.getAction())) {
				NdefMessage[] msgs = getNdefMessages(intent);

				String result = new String(msgs[0].getRecords()[0].getPayload())
						.substring(3);
				Tag tagFromIntent = intent
						.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				byte[] bytesId = tagFromIntent.getId();
				Log.i(TAG, "NFCId为：" + getHexId(bytesId));
				Log.i(TAG, "获取到标签内容:" + result);
				onNFCMonitor(result, getHexId(bytesId));
			} else {
				showToast("NFC标签扫描失败，请重试");
			}
		} catch (Exception e) {
			Log.e(TAG, "标签扫描失败2:" + e);
		}
	}

	/**
	 * Returns null for a non-NFC action. When the tag carries no NDEF messages, it returns one
	 * message holding one TNF_UNKNOWN record with empty type, id and payload, so callers can still
	 * index [0][0].
	 */
	private NdefMessage[] getNdefMessages(Intent intent) {
		// 判断是不是一个NFC标签
		NdefMessage[] msgs = null;
		String action = intent.getAction();
		if (!NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				&& !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
				&& !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			showToast("NFC标签扫描异常");
			return msgs;
		} else {
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
				}
			} else {
				byte[] empty = new byte[0];
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN,
						empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				msgs = new NdefMessage[] { msg };
			}
			return msgs;
		}
	}

	// 启用NFC适配器
	private void enableNdefExchangeMode() {
		mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
				mNdefExchangeFilters, mNfcTechLists);
	}

	/**
	 * NFC刷卡监听处理
	 * 
	 * @param code
	 *            标签内容
	 * @param tagid
	 *            转换后的NFC标签ID
	 */
	protected void onNFCMonitor(String code, String tagid) {
		// A scan is dropped when there is no network or the previous task has not finished.
		if (checkNetWork()
				&& (mBaseRFIDAsyncTask == null || mBaseRFIDAsyncTask
						.getStatus().equals(AsyncTask.Status.FINISHED))) {
			Location application = (Location) getApplication();
			mBaseRFIDAsyncTask = new BaseRFIDAsyncTask(this, application,
					code, tagid, getSystemIMEI());
			mBaseRFIDAsyncTask.execute();
		}
	}

	/**
	 * Two uppercase hex digits per byte in id order, e.g. {0x04, (byte)0xA1} gives "04A1"; an
	 * empty id gives "".
	 */
	protected String getHexId(byte[] bytesId) {
		StringBuilder stringBuilder = new StringBuilder();
		for (byte b : bytesId) {
			stringBuilder.append(byteToHex(b));
		}
		return stringBuilder.toString();
	}
	
	protected String byteToHex(int b) {
		// The byte arrives sign-extended, e.g. (byte)0xA1 becomes -95; masking with 0xF0 before
		// the shift keeps the high nibble in 0..15, giving 0xA and 0x1 here, hence "A1".
		char b01 = getChar((b & 0xF0) >> 4);
		char b02 = getChar(b & 0x0F);
		return (b01 + "" + b02);
	}
	
	protected char getChar(int b) {
		char oc;
		if (b >= 0 && b <= 9) {
			// Adding 48 maps 0..9 to '0'..'9' and adding 55 maps 10..15 to 'A'..'F', e.g. 11 + 55
			// = 66 = 'B'.
			oc = (char) (b + 48);
		} else if (b >= 10 && b <= 15) {
			oc = (char) (b + 55);
		} else {
			throw new IllegalArgumentException("error byte:" + b);
		}
		return oc;
	}
}
