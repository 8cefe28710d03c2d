/*
 * Edits one saved road-section text held in shared preferences. initView attaches the text watcher
 * before initData fills the field, so the submit button and clear icon match the loaded text.
 * Submitting trims the text and saves it only when it is not blank.
 */
package com.zx.dccclient;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.zx.dccclient.manager.SharePreferenceManager;

/**常用路段信息设置*/
public class CommonCrossInfoActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_checkticket_back;
	private ImageView delete_et;
	private EditText common_crossinfo_et;
	private Button verify_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commoncrossinfo);
		// Order matters: initData sets the text, and that relies on the watcher already being
		// attached in initView.
		initView();
		initData();
	}
	private void initView() {
		delete_et = (ImageView) findViewById(R.id.delete_et);
		delete_et.setOnClickListener(this);
		common_crossinfo_et = (EditText) findViewById(R.id.common_crossinfo_et);
		common_crossinfo_et.addTextChangedListener(textWatcher);
		btn_checkticket_back = (Button) findViewById(R.id.btn_checkticket_back);
		verify_submit = (Button) findViewById(R.id.verify_submit);
		btn_checkticket_back.setOnClickListener(this);
		verify_submit.setOnClickListener(this);
		// Submit starts with the disabled look; the watcher switches it once the field holds
		// non-blank text.
		verify_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.dcc_btn_none_bg));
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Whitespace-only text counts as empty: the clear icon is hidden and submit made
			// unclickable.
			if("".equals(common_crossinfo_et.getText().toString().trim())){
				delete_et.setVisibility(View.GONE);
				verify_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.dcc_btn_none_bg));
				verify_submit.setClickable(false);
			}else{
				verify_submit.setClickable(true);
				verify_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bg_color));
				delete_et.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private void initData() {
		// Puts the saved text in the field, which also fires the watcher.
		common_crossinfo_et.setText(SharePreferenceManager.getCommonCrossInfo(this));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_et:
			// Clearing the field fires the watcher, which disables submit again.
			common_crossinfo_et.setText("");
			break;
		case R.id.btn_checkticket_back:
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			break;
		case R.id.verify_submit:
			// Blank text saves nothing and shows no toast; otherwise the trimmed text replaces the
			// stored value.
			String crossinfo = common_crossinfo_et.getText().toString().trim();
			if(!"".equals(crossinfo)){
				SharePreferenceManager.setCommonCrossInfo(this, crossinfo);
				showToast("设置成功");
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page with the slide-out animation and still passes the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("常用路况信息设置");
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("常用路况信息设置");
        MobclickAgent.onPause(this);
    }
	
}
