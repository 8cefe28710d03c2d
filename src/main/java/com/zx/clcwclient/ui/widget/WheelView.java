/*
 * Custom view that draws adapter items in a column, with the current item in bold over a tinted
 * band at the vertical centre. A drag moves every row by scrollingOffset. When the offset passes
 * half a row, currentItem steps by one through setCurrentItem, and the offset is moved back by a
 * full row. setCurrentItem is the only path that notifies change listeners. Scroll listeners are
 * told once when a drag first moves and once on release or cancel, when the offset snaps back to
 * zero.
 */
package com.zx.clcwclient.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：当前项居中显示，上下各显示若干项；上下拖动逐项切换当前项。
 * 当前项改变时通知 OnWheelChangedListener，拖动开始和结束时通知 OnWheelScrollListener。
 */
public class WheelView extends View {
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int TEXT_SIZE_SP = 18;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Rows are twice the text height. With scaledDensity 2, the text is 36 px and each row is 72
	 * px.
	 */
	private final int itemHeight;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	// 拖动中当前项偏离中心的距离
	private float scrollingOffset;
	private float lastTouchY;
	private boolean isScrollingPerformed;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TEXT_SIZE_SP
				* context.getResources().getDisplayMetrics().scaledDensity;
		itemHeight = (int) (textSize * 2);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(0xFF888888);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setFakeBoldText(true);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x332F8FD8);
	}

	/**
	 * 设置适配器；当前项超出新列表时取最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// For example, currentItem 7 with a new 3-item adapter becomes 2, and a null or empty
		// adapter gives 0. Change listeners are not notified of this clamp.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；下标无效时不做任何事，改变时通知监听器
	 */
	public void setCurrentItem(int index) {
		// A null adapter, an out-of-range index or an unchanged index all return before any
		// listener is called, so listeners see only real changes.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()
				|| index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String item = adapter.getItem(i);
				if (item != null) {
					width = Math.max(width, (int) valuePaint.measureText(item));
				}
			}
		}
		// One row height is added to the widest item as horizontal padding.
		width += itemHeight;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(visibleItems * itemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY
				+ itemHeight / 2f, bandPaint);
		if (adapter == null) {
			return;
		}
		// With 5 visible items, half is 3, so offsets -3..3 are drawn. That is one more row on
		// each side than fits, so items sliding in during a drag are already painted.
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Shifting by half of (ascent + descent) centres the glyphs vertically on y, rather than
		// sitting them on it.
		float baseline = -(fm.ascent + fm.descent) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Every row moves by the same scrollingOffset, so the whole column follows the finger.
			float y = centerY + i * itemHeight + scrollingOffset + baseline;
			canvas.drawText(text, centerX, y, i == 0 ? valuePaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true even with no items consumes the gesture, so it is not passed on to views
		// behind the wheel.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Stops a scrolling parent from taking over the gesture during vertical drags.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed) {
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollingOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// 向下拖动显示前面的项，向上拖动显示后面的项
			while (scrollingOffset > itemHeight / 2f && currentItem > 0) {
				scrollingOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollingOffset < -itemHeight / 2f
					&& currentItem < adapter.getItemsCount() - 1) {
				scrollingOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At the first or last item the loops cannot step, so this keeps the overshoot to half
			// a row.
			scrollingOffset = Math.max(-itemHeight / 2f,
					Math.min(itemHeight / 2f, scrollingOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// No fling or settle animation: on release the wheel snaps straight to the current
			// item.
			scrollingOffset = 0;
			invalidate();
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
