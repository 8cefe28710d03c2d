/*
 * Shared base for the app's activities: onCreate hides the title bar and builds the database
 * manager and file helper that later helpers rely on. It offers helpers for the network check,
 * device IMEI, app version name, time formatting, toasts, a confirm/cancel alert with an
 * overridable callback, and one progress dialog held in a field. An ad refresh task fetches the
 * server's times for slots 1 to 6 of a page and deletes any cached slot image whose local time
 * sorts before the server's. Subclasses must call super.onCreate before using these helpers, since
 * the database manager is created there.
 */
package com.zx.dccclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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

/**
 * 基类，将一些重复的业务放置到这里。
 */
@SuppressLint("NewApi")
public class BaseActivity extends Activity {
	private final String TAG = BaseActivity.class.getName();
	private DatabaseManager mDatabaseManager = null;
	/**
	 * Holds only the most recently shown progress dialog; dismissprogressdialog closes that one
	 * and clears the field.
	 */
	private ProgressDialog pd;
	private AlertDialog.Builder builder;
	private FileHelper fileHelper;
	/**
	 * Formats as four-digit year, month, day, hour and minute, each followed by its Chinese unit
	 * character.
	 */
	private SimpleDateFormat mSimpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
	private UpdateADAsyncTask mUpdateADAsyncTask;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mDatabaseManager = new DatabaseManager(getApplicationContext());
		fileHelper = new FileHelper(FileHelper.FILE_LOCATION);
		
		
	}

	/**
	 * 验证网络连接是否可用
	 */
	protected boolean checkNetWork() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = manager.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isAvailable()) {
			flag = true;
		} else {
			// A failed check already shows this toast, so callers only need to act on the false
			// result.
			showToast("网络连接错误，请检查您的网络配置！");
		}
		return flag;
	}


	/**
	 * 获取系统的IMEI
	 */
	protected String getSystemIMEI() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	/**
	 * 获取系统的版本
	 */
	protected String getSystemVersion() {
		String versionCode = null;
		PackageInfo packageInfo=null;
		try {
			packageInfo = getApplicationContext().getPackageManager()  
					.getPackageInfo(getPackageName(), 0);  
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		versionCode=packageInfo.versionName;
		return versionCode;
	}

	/**
	 * 获取系统时间
	 * 
	 * @return
	 */
	protected long getSystemTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Takes epoch milliseconds, such as the value returned by getSystemTime.
	 */
	protected String getSystemTimeChina(long time) {
		return mSimpleDateFormat.format(new Date(time));
	}

	/**
	 * 普通对话框
	 * 
	 * @param icon
	 * @param title
	 * @param message
	 * @param id
	 */
	protected void showAlertDialog(int icon, String title, String message,
			final int id) {
		builder = new AlertDialog.Builder(this);
		// An icon of 0 means no icon, and a null title means no title line.
		if(icon!=0){
			builder.setIcon(icon);
		}
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// The back key cannot close the dialog; only the two buttons can, and the negative one
		// does nothing more.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Subclasses override onClickAlertDialog and switch on this id to tell
						// which dialog was confirmed.
						onClickAlertDialog(id);
					}
				});
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}

	/**
	 * AlertDialog对话框回调方法
	 * 
	 * @param id
	 */
	protected void onClickAlertDialog(int id) {
		
	}

	
	/**
	 * 数据加载进度条提示语句
	 * 
	 * @param context
	 * @param content
	 * @param title
	 */
	public void showProgressDialog(Context context, String content,
			String title) {
		pd = new ProgressDialog(context, R.style.dialog_style, content, title);
		pd.setContentView(R.layout.progress_dialog);
		// Touching outside closes the dialog, but pd keeps its reference until
		// dismissprogressdialog runs.
		pd.setCanceledOnTouchOutside(true);
		pd.show();
	}
	public void dismissprogressdialog() {
		if (pd != null) {
			pd.dismiss();
			// Clearing the field makes a second dismiss call a no-op.
			pd=null;
		}
	}
	/**
	 * 弹出吐丝信息
	 * 
	 * @param msg
	 */
	protected void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}
	//广告栏更新
	protected void getUpdateADTask(String pageno) {
		if (checkNetWork()) {
			// As in the subclasses' loaders, a new ad task starts only when none exists or the
			// previous one has FINISHED.
			if (mUpdateADAsyncTask == null
					|| mUpdateADAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				mUpdateADAsyncTask = new UpdateADAsyncTask();
				mUpdateADAsyncTask.execute(pageno);
			}
		}
	}
	protected void cancelUpdateADTask() {
		if (mUpdateADAsyncTask != null) {
			// cancel(true) only interrupts the task; image files already deleted stay deleted.
			mUpdateADAsyncTask.cancel(true);
			mUpdateADAsyncTask = null;
		}
	}
	/**
	 * 更新广告
	 */
	private class UpdateADAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			ApiManager apiManager = new ApiManager();
			// 1、调用InspectADUpdate方法,获取服务器广告时间
				Map<String, String> map = null;
				map = apiManager.InspectADUpdate(params[0]);
				// Checks ad slots 1 through 6 of the page given as the first task parameter.
				for(int i=1;i<7;i++){
						// 1.查询本地时间
						String nativeTime = mDatabaseManager.query_ad(params[0], Integer.toString(i));
						// 2.将本地时间和服务器时间做对比
						if (map.get(""+i) != null) {
							// Plain string comparison, so a negative result means the local time
							// sorts before the server time; with timestamps in the same
							// fixed-width format this means the local copy is older.
							int res = nativeTime.compareTo(map.get(""+i));
							// 3.如果有新的，就删除原来图片
							if (res < 0) {
								//图片名字：编号_序号（1-6）.jpg
								String name = params[0]+"_"+i+".jpg";
								// The name is appended directly to FILE_LOCATION, so page "3",
								// slot 2 gives FILE_LOCATION followed by "3_2.jpg".
								File file = new File(FileHelper.FILE_LOCATION+ name);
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
