/*
 * Looks up a vehicle from a scanned code and tag id on a background thread while a progress dialog
 * is shown. doInBackground fetches XML through ApiManager, parses it into a CarAuthenticate with
 * SaxParserUtil, and stores it on the shared Location before returning it. onPostExecute runs on
 * the UI thread: it dismisses the dialog, then either shows a toast for a failure code or opens
 * CarMapActivity. showProgressDialog sets pd and dismissprogressdialog clears it.
 */
package com.zx.clcwclient.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.baidu.locSDK.test.Location;
import com.zx.clcwclient.api.ApiManager;
import com.zx.clcwclient.api.SaxParserUtil;
import com.zx.dccclient.CarMapActivity;
import com.zx.dccclient.R;
import com.zx.dccclient.model.CarAuthenticate;
import com.zxjpclient.view.ProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseRFIDAsyncTask extends AsyncTask<Void, Void, CarAuthenticate> {
	private final String TAG = BaseRFIDAsyncTask.class.getName();
	
	private Context mContext;
	private Location mLocation;
	private String code;
	private String tagid;
	private String IMEI;
	private ProgressDialog pd;
	
	public BaseRFIDAsyncTask(Context context, Location location, String code2dimention, String tagId, String imei) {
		mContext = context;
		mLocation = location;
		this.code = code2dimention;
		this.tagid = tagId;
		this.IMEI = imei;
	}
	
	@Override
	protected void onPreExecute() {
		showProgressDialog(mContext, "正在验证车辆信息，请稍候...", "");
		super.onPreExecute();
	}

	@Override
	protected CarAuthenticate doInBackground(Void... params) {
		// The code is trimmed before the request. A null reply skips parsing, and onPostExecute
		// reports it as a network failure.
		String xml = ApiManager.getInstance().getTwoDimensionCode(code.trim(), tagid, "0", IMEI);
		if(xml == null){
			return null;
		}
		InputStream in = new ByteArrayInputStream(xml.getBytes());
		CarAuthenticate ca = null;
		try {
			ca = new SaxParserUtil().getTwoDimensionCodeFeed(in);
			// The parsed result is stored on mLocation here, so it stays set even if onPostExecute
			// later rejects its code.
			mLocation.setCa(ca);
			return ca;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(CarAuthenticate result) {
		dismissprogressdialog();
		super.onPostExecute(result);
		
		// A null result covers both a missing reply and a parse exception, and both show the same
		// network message.
		if(result == null){
			Toast.makeText(mContext, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Codes "0", "2" and "3" each show a message and stop. Any other code, including a null
		// one, falls through and opens CarMapActivity.
		if("0".equals(result.getCode())){
			Toast.makeText(mContext, "服务器正忙，无法获取信息", Toast.LENGTH_SHORT).show();
			return;
		}
		if("2".equals(result.getCode())){
			Toast.makeText(mContext, "此标签为非法标签", Toast.LENGTH_SHORT).show();
			return;
		}
		if("3".equals(result.getCode())){
			Toast.makeText(mContext, "无法找到对应车辆", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(mContext, CarMapActivity.class);
		mContext.startActivity(intent);
	}

	 /*
	  * 显示加载动画
	 */
	public void showProgressDialog(Context context,String content,String title){
		pd = new ProgressDialog(context, R.style.dialog_style, content, title);
		pd.setContentView(R.layout.progress_dialog);
		pd.setCanceledOnTouchOutside(true);
		pd.show();
	}
	
	public void dismissprogressdialog(){
		// Setting pd to null makes any later call do nothing until the dialog is shown again.
		if(pd!=null){
			pd.dismiss();
			pd = null;
		}
	}

}
