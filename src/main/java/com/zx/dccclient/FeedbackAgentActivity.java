/*
 * Collects a feedback type and free text and submits them with the device IMEI. The submit button
 * is greyed out and made unclickable while the trimmed text is empty, and restored once text
 * appears. The three radio groups keep feedback_type current. A tap on submit starts a background
 * task that captures the type and text at that moment. A "success" reply clears the text box. Both
 * the back button and the back key close the screen with a slide-out animation.
 */
package com.zx.dccclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.zx.clcwclient.api.ApiManager;

/**
 * The three radio groups act as one exclusive choice. Each button maps to a feedback_type from "1"
 * to "7", which is sent with the feedback text.
 */
public class FeedbackAgentActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private String contentStr;

	private Button submit_agent, btn_agent_back;

	private EditText edt_agent;

	private CommentFeedbackAgentDateAsyncTask mCommentFeedbackAgentDateAsyncTask;// 意见反馈下一级AsyncTask

	private String feedback_type;

	private RadioGroup radiogroup1, radiogroup2, radiogroup3;

	/**
	 * True only while onCheckedChanged is handling a change, including the clearCheck calls it
	 * makes.
	 */
	private boolean changeedGroup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent);
		initView();
		initData();
	}

	public void initView() {

		submit_agent = (Button) findViewById(R.id.submit_agent);
		submit_agent.setOnClickListener(this);
		btn_agent_back = (Button) findViewById(R.id.btn_agent_back);
		btn_agent_back.setOnClickListener(this);

		edt_agent = (EditText) super.findViewById(R.id.edt_agent);
		// Starts with the disabled look. clickable is only turned off later, by the text watcher.
		submit_agent.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.dcc_btn_none_bg));
		edt_agent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edt_agent
							.setBackgroundResource(R.drawable.talk_input_bg);
				} else {
					edt_agent
							.setBackgroundResource(R.drawable.talk_input_view);
				}
			}
		});
		edt_agent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so text of only spaces also disables the button.
				if ("".equals(edt_agent.getText().toString().trim())) {
					submit_agent.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.dcc_btn_none_bg));
					submit_agent.setClickable(false);
				} else {
					submit_agent.setClickable(true);
					submit_agent.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_bg_color));
				}

			}
		});

		radiogroup1 = (RadioGroup) findViewById(R.id.radiogroup1);
		radiogroup1.setOnCheckedChangeListener(this);
		radiogroup2 = (RadioGroup) findViewById(R.id.radiogroup2);
		radiogroup2.setOnCheckedChangeListener(this);
		radiogroup3 = (RadioGroup) findViewById(R.id.radiogroup3);
		radiogroup3.setOnCheckedChangeListener(this);
		// The listener is attached before this check, so feedback_type is set to "1" before any
		// submission.
		radiogroup1.check(R.id.radiobutton1_1);
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_agent_back:
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;
		case R.id.submit_agent:

			contentStr = edt_agent.getText().toString();

			// Sends only when the text is non-empty. The untrimmed text is what goes to the
			// server.
			if (!edt_agent.getText().toString().equals("")) {
				getCommentFeedbackAgentDateAsyncTask(feedback_type, contentStr);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck on the other groups fires this listener again. The flag makes those nested
		// calls return at once, so they neither clear the group just chosen nor overwrite
		// feedback_type.
		if (!changeedGroup) {
			changeedGroup = true;
			if (group == radiogroup1) {
				radiogroup2.clearCheck();
				radiogroup3.clearCheck();
				switch (checkedId) {
				case R.id.radiobutton1_1:
					feedback_type = "1";
					break;
				case R.id.radiobutton1_2:
					feedback_type = "2";
					break;
				}
			} else if (group == radiogroup2) {
				radiogroup1.clearCheck();
				radiogroup3.clearCheck();
				switch (checkedId) {
				case R.id.radiobutton2_1:
					feedback_type = "3";
					break;
				case R.id.radiobutton2_2:
					feedback_type = "4";
					break;
				}
			} else if (group == radiogroup3) {
				radiogroup1.clearCheck();
				radiogroup2.clearCheck();
				switch (checkedId) {
				case R.id.radiobutton3_1:
					feedback_type = "5";
					break;
				case R.id.radiobutton3_2:
					feedback_type = "6";
					break;
				case R.id.radiobutton3_3:
					feedback_type = "7";
					break;
				}
			}
			// Cleared after every branch, so the next user choice is handled normally.
			changeedGroup = false;
		}

	}

	private void getCommentFeedbackAgentDateAsyncTask(String feedback_type,
			String contentStr) {
		if (checkNetWork()) {
			if (mCommentFeedbackAgentDateAsyncTask == null
					|| mCommentFeedbackAgentDateAsyncTask.getStatus().equals(
							AsyncTask.Status.FINISHED)) {
				// Type and text are passed in at creation, so edits made while the request runs do
				// not change what is sent.
				mCommentFeedbackAgentDateAsyncTask = new CommentFeedbackAgentDateAsyncTask(
						feedback_type, contentStr);
				mCommentFeedbackAgentDateAsyncTask.execute();
			}
		}
	}

	private class CommentFeedbackAgentDateAsyncTask extends
			AsyncTask<Void, Void, String> {
		String feedbacktype;
		String content;

		public CommentFeedbackAgentDateAsyncTask(String feedback_type,
				String contentStr) {
			this.feedbacktype = feedback_type;
			this.content = contentStr;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(FeedbackAgentActivity.this, "正在提交，请稍候...", "");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Uses a new ApiManager instance rather than getInstance, and adds the device IMEI
			// from getSystemIMEI.
			return new ApiManager().CommentFeedbackAgentDate(
					feedbacktype, content, getSystemIMEI());
		}

		@Override
		protected void onPostExecute(String result) {

			dismissprogressdialog();

			// A null result shows nothing. Any non-null reply other than "success" shows the
			// network error text.
			if (result != null) {
				if ("success".equals(result)) {
					// Clearing the text fires afterTextChanged, which greys out and disables the
					// submit button again.
					edt_agent.setText("");
					showToast("提交成功");
				} else {
					showToast(getResources().getString(R.string.net_error));
				}
			}

			super.onPostExecute(result);
		}

	}

	@Override
	protected void onDestroy() {
		// Cancels a pending submission so its onPostExecute does not touch views of a finished
		// activity.
		if (mCommentFeedbackAgentDateAsyncTask != null) {
			mCommentFeedbackAgentDateAsyncTask.cancel(true);
			mCommentFeedbackAgentDateAsyncTask = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes with the same animation as the back button, and the event is still
		// passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("意见反馈"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("意见反馈");
		MobclickAgent.onPause(this);
	}
}
