/*
 * ViewPager that records whether a finger is currently down on it, so a timer thread can skip
 * automatic page turns while the user is touching it. The flag is set in dispatchTouchEvent, which
 * sees every event before the pager or its children handle it.
 */
package com.zx.dccclient.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 广告栏的 ViewPager：手指按在上面时 is_onTouch() 为 true，定时翻页线程此时不翻页。
 */
public class MyViewPager extends ViewPager {
	// 由定时器线程读取
	private volatile boolean onTouch = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getActionMasked keeps second-finger down and up events out of these cases, so the flag
		// stays true until the last finger lifts or the gesture is cancelled.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onTouch = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onTouch = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean is_onTouch() {
		return onTouch;
	}
}
