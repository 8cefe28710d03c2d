/*
 * Base tab screen that other screens extend. onCreate hides the title bar and creates the database
 * and file helpers. It offers helpers for the network check, device ID, version name, time
 * formatting, dialogs and toasts. It also runs a background ad check that asks the server for
 * per-slot timestamps, compares each with the local database value, and deletes local ad images
 * whose stored timestamp sorts lower.
 */
package com.zx.dccclient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Toast;

import com.zx.clcwclient.api.ApiManager;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.utils.FileHelper;
import com.zxjpclient.view.ProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/***
 * Activity基础类
 */
@SuppressLint("NewApi")
public class BaseTabActivity extends TabActivity {

	/**
	 * Turns a millisecond time into a string with Chinese year, month, day, hour and minute
	 * labels.
	 */
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy年MM月dd日HH时mm分");
	private final String TAG = BaseTabActivity.class.getName();
	private DatabaseManager mDatabaseManager = null;
	private AlertDialog.Builder builder;
	private UpdateADAsyncTask mUpdateADAsyncTask;
	private FileHelper fileHelper;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any content is set, so subclasses have to call super.onCreate
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The ad task reads this on its worker thread, so getUpdateADTask is only usable after
		// onCreate has run.
		mDatabaseManager = new DatabaseManager(getApplicationContext());
		fileHelper = new FileHelper(FileHelper.FILE_LOCATION);
	}

	/**
	 * 检查网络是否正常连接
	 */
	protected boolean checkNetWork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which is treated the
		// same as unavailable.
		if (info == null || !info.isAvailable()) {
			showToast("网络连接错误，请检查您的网络配置！");
			return false;
		}
		return true;
	}

	/**
	 * 获取手机唯一ID号
	 * 
	 * @return 手机的IMEI号
	 */
	protected String getSystemIMEI() {
		return ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();
	}

	/**
	 * 获取系统版本信息
	 * 
	 * @return 系统版本信息
	 */
	protected String getSystemVersion() {
		PackageInfo info = null;
		try {
			info = getApplicationContext().getPackageManager().getPackageInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 当前应用的版本名称
		return info.versionName;
	}

	protected long getSystemTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 把getSystemTime获得的时间转换为中国时间
	 * 
	 * @param time
	 */
	protected String getSystemTimeChina(long time) {
		return mSimpleDateFormat.format(new Date(time));
	}

	/**
	 * An icon of 0 and a null title are left unset. Only the confirm button calls back, passing id
	 * to onClickAlertDialog. Cancel just closes the dialog.
	 */
	protected void showAlertDialog(int icon, String title, String message,
			final int id) {
		builder = new AlertDialog.Builder(this);
		if (icon != 0)
			builder.setIcon(icon);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton(R.string.button_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onClickAlertDialog(id);
					}

				});
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}

	/**
	 * Empty hook that subclasses override to act on the id of a confirmed dialog.
	 */
	protected void onClickAlertDialog(int id) {
	}

	public void showProgressDialog(Context context, String content,
			String title) {
		// This overwrites pd, so a dialog shown earlier and not yet dismissed is no longer
		// reachable through dismissprogressdialog.
		pd = new ProgressDialog(context, R.style.dialog_style, content, title);
		pd.setContentView(R.layout.progress_dialog); 
		pd.setCanceledOnTouchOutside(true);
		pd.show();
	}

	public void dismissprogressdialog() {
		if (pd != null) {
			pd.dismiss();
			// Clearing pd makes repeated dismiss calls do nothing.
			pd = null;
		}
	}

	protected void showToast(String msg)
	{
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}


	protected void getUpdateADTask(String areaAdvertiseid) {
		if (!checkNetWork()) {
			return;
		}
		// A new task starts only when none exists or the last one has finished, so calls made
		// while a check is running are ignored.
		if (mUpdateADAsyncTask == null
				|| mUpdateADAsyncTask.getStatus().equals(
						AsyncTask.Status.FINISHED)) {
			mUpdateADAsyncTask = new UpdateADAsyncTask();
			mUpdateADAsyncTask.execute(areaAdvertiseid);
		}
	}

	/**
	 * 取消广告更新任务
	 */
	protected void cancelUpdateADTask() {
		if (mUpdateADAsyncTask != null) {
			mUpdateADAsyncTask.cancel(true);
			// Dropping the reference lets the next getUpdateADTask call start a new task.
			mUpdateADAsyncTask = null;
		}
	}

	private class UpdateADAsyncTask extends
			AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... areaAdvertiseid) {
			Map<String, String> result;
			result = new ApiManager().InspectADUpdate(areaAdvertiseid[0]);
			// Checks ad slots 1 through 6.
			for (int i = 1; i < 7; i++) {
				String nativeTime = mDatabaseManager.query_ad(areaAdvertiseid[0],
						Integer.toString(i));
				// Slots missing from the server map are skipped.
				if (result.get("" + i) != null) {
					// Plain string comparison. For example, a local "100" against a server "200"
					// gives a negative value, so the local image counts as outdated.
					int n = nativeTime.compareTo(result.get("" + i));
					if (n < 0) {
						// 本地广告图片已过期，删除以便重新下载
						String filename = areaAdvertiseid[0] + "_" + (i)
								+ ".jpg";
						// For area "7", slot 3, this is "7_3.jpg" inside FileHelper.FILE_LOCATION.
						File file = new File(FileHelper.FILE_LOCATION
								+ filename);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}
			return null;
		}
	}
	
}
