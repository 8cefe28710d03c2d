/*
 * A Spinner whose click opens a single-choice list dialog built from a separate string list,
 * instead of the usual popup; picking a row moves the selection to that position.
 */
package com.zxjpclient.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * 下拉选择框：点击后以列表对话框列出 setList 给出的选项，选中后更新当前项。
 * 选项与适配器的内容相同；setAdapter 后选中第 0 项（Spinner 本身的行为）。
 */
public class CustomerSpinner extends Spinner {
	private ArrayList<String> list;

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	@Override
	public boolean performClick() {
		// With no list, or an empty one, the normal Spinner popup is used.
		if (list == null || list.isEmpty()) {
			return super.performClick();
		}
		new AlertDialog.Builder(getContext()).setSingleChoiceItems(
				list.toArray(new String[list.size()]),
				getSelectedItemPosition(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setSelection(which);
						dialog.dismiss();
					}
				}).show();
		return true;
	}
}
