/*
 * Adds pull-down refresh to a ListView. onTouchEvent grows a header row while the list is at its
 * top; on release it either collapses the header or, past a fixed threshold, enters a loading
 * state and calls the listener's onRefresh. The loading state blocks further pulls until
 * stopRefresh collapses the header. The header's size is its content's layout height, which
 * setVisibleHeight writes.
 */
package com.zxjpclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zx.dccclient.R;

/**
 * 下拉刷新列表：在列表顶部下拉超过头部高度后松开，调用 onRefresh 并显示“正在加载”头部，
 * 直到 stopRefresh。
 */
public class XListView extends ListView {
	// 手指移动距离与头部拉开高度之比
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHintView;
	private ProgressBar mProgressBar;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHintView = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.xlistview_header_progressbar);
		// This is the release threshold: 60 dp, which is 60 px at density 1.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		setVisibleHeight(0);
		addHeaderView(mHeaderView);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText("下拉刷新");
			setVisibleHeight(0);
		}
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent
				.getLayoutParams();
		// Heights are clamped at 0, so pushing up on an open header can close it but never make it
		// negative; the cast needs the header content's parent to be a LinearLayout.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A value of -1 means no start was recorded; if the DOWN went elsewhere, the first
			// MOVE only sets the start and moves by 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing
					&& getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// The header opens by the finger's travel divided by 1.8 and truncated, so a 50 px
				// move adds 27 px; setSelection(0) then keeps the header row in view.
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
				mHintView.setText(getVisibleHeight() > mHeaderHeight ? "松开刷新数据"
						: "下拉刷新");
				setSelection(0);
			}
			break;
		default:
			// UP, CANCEL and every other action end the gesture; while a refresh runs, the header
			// keeps its threshold height.
			mLastY = -1;
			if (!mPullRefreshing) {
				if (mEnablePullRefresh && getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHintView.setText("正在加载...");
					mProgressBar.setVisibility(View.VISIBLE);
					setVisibleHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
