/*
 * Screen that makes one attempt to read a QR code each time it resumes. onResume posts
 * mScanRunnable, and scan takes one frame from a CameraPreview and decodes it with ZXing. On
 * success it returns the text as the "result" extra with RESULT_OK and finishes. A missing frame
 * or no code found only changes the message, and the user leaves with the back key or the finish
 * button, which set no result.
 */
package com.zx.dccclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;
import com.zxjpclient.camera.CameraPreview;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码扫描：识别成功后返回 extra "result"（二维码内容）；取消或返回键不返回数据。
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {
	private TextView camera_tv;
	private Handler mHandler = new Handler();
	/**
	 * Posting, rather than calling scan directly, runs the scan on the main thread after onResume
	 * has returned.
	 */
	private Runnable mScanRunnable = new Runnable() {
		@Override
		public void run() {
			scan();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		camera_tv = (TextView) findViewById(R.id.camera_tv);
		findViewById(R.id.camera_finish).setOnClickListener(this);
	}

	/**
	 * 取一帧相机画面并识别其中的二维码
	 */
	private void scan() {
		// A new CameraPreview is created for each attempt; its width and height below describe the
		// same frame that takeFrame returned.
		CameraPreview camera = new CameraPreview();
		byte[] frame = camera.takeFrame();
		if (frame == null) {
			camera_tv.setText("无法获取相机画面，请按返回键退出");
			return;
		}
		String code = decode(frame, camera.getWidth(), camera.getHeight());
		if (code == null) {
			camera_tv.setText("未识别到二维码，请按返回键退出");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", code);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private String decode(byte[] frame, int width, int height) {
		// The frame is read as a width by height plane of brightness bytes, using the whole frame
		// with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame,
				width, height, 0, 0, width, height, false);
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		// TRY_HARDER trades speed for accuracy on a single frame. Decoded bytes are read as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(source)), hints)
					.getText();
		} catch (ReaderException e) {
			// ReaderException covers the cases where no code is found or it fails checksum or
			// format checks; all of them come back as null.
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.camera_finish) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on every resume, so returning to this screen tries one more scan.
		mHandler.post(mScanRunnable);
		MobclickAgent.onPageStart("二维码扫描");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes a scan that has not run yet, so it cannot run while the screen is paused.
		mHandler.removeCallbacks(mScanRunnable);
		MobclickAgent.onPageEnd("二维码扫描");
		MobclickAgent.onPause(this);
	}
}
