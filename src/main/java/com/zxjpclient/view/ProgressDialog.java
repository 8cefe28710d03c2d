/*
 * A no-title dialog with a transparent window that fills its content text, and an optional title,
 * from constructor values once a layout is set.
 */
package com.zxjpclient.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zx.dccclient.R;

/**
 * 数据加载提示框。调用者在构造后 setContentView(R.layout.progress_dialog)，
 * 此时填入提示内容，标题不为空时一并显示。
 */
public class ProgressDialog extends Dialog {
	private String content;
	private String title;

	public ProgressDialog(Context context, int theme, String content,
			String title) {
		super(context, theme);
		this.content = content;
		this.title = title;
		// Both window calls run in the constructor, so they come before any setContentView, which
		// the no-title request needs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		TextView tvContent = (TextView) findViewById(R.id.progress_dialog_content);
		// The lookups are null-checked, so a layout without these ids still loads; the content is
		// set even when it is null.
		if (tvContent != null) {
			tvContent.setText(content);
		}
		TextView tvTitle = (TextView) findViewById(R.id.progress_dialog_title);
		if (tvTitle != null) {
			if (title == null || "".equals(title)) {
				tvTitle.setVisibility(View.GONE);
			} else {
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
			}
		}
	}
}
