/*
 * Shows a download's progress from broadcasts carrying "currentProgress" and "maxProgress" extras,
 * turning them into a percentage for the progress view. The title and version come from the
 * starting intent: dashes in "message" become line breaks, and version "0" shows a fixed label and
 * icon instead of a version. The receiver is registered while the variables are set up and
 * unregistered in onDestroy. onDestroy also broadcasts an end action whose "downSign" extra is
 * true only when a received current value equalled the maximum.
 */
package com.zx.dccclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zxjpclient.view.TasksCompletedView;

public class DownloadProgressActivity extends Activity {

	private ImageView icon_image;
	private TextView tv_cancel;
	private TextView tv_title;
	private TextView tv_version;
	private TasksCompletedView mTasksView;
	private int mCurrentProgress;
	private int currentProgress;
	IntentFilter filter = new IntentFilter();
	private static final String ACTION = "android.broadcast.BROADCAST";
	private String message;
	private String version;
	/**
	 * Only a starting value; each received broadcast overwrites it.
	 */
	private int maxProgress = 40000;
	private Intent intent = new Intent();
	private boolean downSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_downloadprogress);
		initVariable();
		initView();
	}

	private void initVariable() {
		mCurrentProgress = 0;
		currentProgress = 0;
		// The starting intent must carry "message"; without it the replace call throws.
		message = getIntent().getStringExtra("message").replace("-", "\n");
		version = getIntent().getStringExtra("version");

		intent.setAction("android.broadcast.END_BROADCAST");
		filter.addAction(ACTION);
		// Highest priority for ordered delivery of the progress action.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);
	}

	private void initView() {
		icon_image = (ImageView) findViewById(R.id.icon_image);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(message);
		tv_version = (TextView) findViewById(R.id.tv_version);
		if ("0".equals(version)) {
			tv_version.setText("讯飞语音");
			icon_image.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_xf));
		} else {
			tv_version.setText(version);
		}

		mTasksView = (TasksCompletedView) findViewById(R.id.tasks_view);

		tv_cancel = (TextView) findViewById(R.id.progress_tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			currentProgress = intent.getIntExtra("currentProgress", 0);
			maxProgress = intent.getIntExtra("maxProgress", 0);
			// For example, 1500 of 6000 gives 25; a maximum of 0 gives NaN or infinity, which the
			// int cast turns into 0 or Integer.MAX_VALUE.
			mCurrentProgress = (int) ((double) currentProgress / (double) maxProgress * 100);
			mTasksView.setProgress(mCurrentProgress,
					intent.getIntExtra("currentProgress", 0),
					intent.getIntExtra("maxProgress", 0));
			// Finishing happens only on exact equality, and onDestroy then reports success.
			if (currentProgress == maxProgress) {
				downSuccess = true;
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (downSuccess) {
			intent.putExtra("downSign", true);
		} else {
			intent.putExtra("downSign", false);
		}
		// Sent on every destroy, including cancel and back, so a receiver of the end action learns
		// the outcome either way.
		sendBroadcast(intent);
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
}
