/*
 * Horizontal container that needs exactly two children: the menu, laid out at x 0 to mMenuWidth,
 * and the main view, laid out just after it at full width. Opening and closing change only the
 * scroll position. scrollX mMenuWidth shows the main view, and scrollX 0 shows the menu. openMenu
 * and closeMenu set the state flag and start a Scroller; mStep then moves one frame at a time
 * through postOnAnimation.
 */
package com.zx.dccclient.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧边栏：第一个子控件是菜单，第二个是主界面。菜单排在主界面左边，
 * 打开时主界面向右滑过菜单的宽度；开始时显示主界面。
 * 菜单宽度取它布局中给定的宽度，未给定具体数值时为本控件宽度的四分之三。
 */
public class SlideMenu extends ViewGroup {
	private static final int DURATION = 300;
	private final Scroller mScroller;
	private int mMenuWidth;
	private boolean mMainScreenShowing = true;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		View menu = getChildAt(0);
		int menuWidth = menu.getLayoutParams().width;
		// A positive width from the layout is used, capped at this view's width. MATCH_PARENT and
		// WRAP_CONTENT are negative, so they give three quarters: 600 px for an 800 px wide view.
		mMenuWidth = menuWidth > 0 ? Math.min(menuWidth, width) : width * 3 / 4;
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		menu.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
				heightSpec);
		getChildAt(1).measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		getChildAt(0).layout(0, 0, mMenuWidth, height);
		// The main view starts where the menu ends, so the whole content is mMenuWidth plus the
		// view width across.
		getChildAt(1).layout(mMenuWidth, 0, mMenuWidth + r - l, height);
		// During a running slide with unchanged bounds, the animation is left alone. Otherwise the
		// scroll snaps to the resting position for the current state, which also sets the initial
		// main-screen position on first layout.
		if (changed || mScroller.isFinished()) {
			mScroller.forceFinished(true);
			scrollTo(mMainScreenShowing ? mMenuWidth : 0, 0);
		}
	}

	public boolean isMainScreenShowing() {
		return mMainScreenShowing;
	}

	public void openMenu() {
		mMainScreenShowing = false;
		smoothScrollTo(0);
	}

	public void closeMenu() {
		mMainScreenShowing = true;
		smoothScrollTo(mMenuWidth);
	}

	private void smoothScrollTo(int x) {
		mScroller.forceFinished(true);
		// Stopping the old scroller and removing the pending step first means only one animation
		// chain runs when open and close are called in quick succession.
		removeCallbacks(mStep);
		// Starting from getScrollX, and not from 0 or mMenuWidth, lets a reversed slide continue
		// from wherever the previous one stopped.
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
		postOnAnimation(mStep);
	}

	/** One frame of the slide; posts the next until the scroller is done. */
	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the duration has passed, which ends the chain
			// of posts.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};
}
