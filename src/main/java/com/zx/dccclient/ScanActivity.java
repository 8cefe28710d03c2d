/*
 * Screen that shows the client download address as text and as a QR code generated on the device.
 * createQRCode asks ZXing's QRCodeWriter for a square bit matrix at 240 dp and copies it into an
 * ARGB bitmap, with a black pixel for each set module and white for the rest. If encoding fails, a
 * toast is shown and the image is left empty.
 */
package com.zx.dccclient;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载二维码：显示客户端下载地址的二维码
 */
public class ScanActivity extends BaseActivity implements View.OnClickListener {
	// 与好友分享内容中的下载地址相同
	private final String DOWNLOAD_URL = "http://apps.example/app/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		findViewById(R.id.btn_checkticket_back).setOnClickListener(this);
		((TextView) findViewById(R.id.scan_url)).setText(DOWNLOAD_URL);
		// Converts 240 dp to pixels; at density 2 the code is 480 px square.
		int size = (int) (240 * getResources().getDisplayMetrics().density);
		try {
			((ImageView) findViewById(R.id.scan_qrcode)).setImageBitmap(createQRCode(
					DOWNLOAD_URL, size));
		} catch (WriterException e) {
			// Only encoding errors are caught here; the rest of the screen is already set up.
			showToast("二维码生成失败");
		}
	}

	private Bitmap createQRCode(String content, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A margin of 1 keeps a one-module white border around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		// Asking for size by size makes the writer scale the modules to fill that area, so the
		// matrix dimensions are used below instead of assuming size.
		BitMatrix matrix = new QRCodeWriter().encode(content,
				BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, so (x, y) goes to y * width + x. For a width of
				// 480, point (3, 2) is pixels[963].
				pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_checkticket_back) {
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
		MobclickAgent.onPageStart("下载二维码");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("下载二维码");
		MobclickAgent.onPause(this);
	}
}
