/*
 * Draws a circular progress view. setProgress stores a clamped percent and the byte counts and
 * asks for a redraw, onMeasure asks for a 120 dp square, and onDraw paints a filled disc, a grey
 * full ring, a coloured arc for the finished part and centred text from the stored values.
 */
package com.zxjpclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度圆环：圆内显示百分比和已下载/总大小，圆环按百分比画出已完成部分。
 */
public class TasksCompletedView extends View {
	private final float density;
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;
	private int mCurrent;
	private int mTotal;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		float strokeWidth = 8 * density;
		mCirclePaint.setColor(0xFFEAF4FC);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mRingBgPaint.setColor(0xFFD0D0D0);
		mRingBgPaint.setStyle(Paint.Style.STROKE);
		mRingBgPaint.setStrokeWidth(strokeWidth);
		mRingPaint.setColor(0xFF2F8FD8);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(strokeWidth);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param percent 完成的百分比（0-100）
	 * @param current 已下载的字节数
	 * @param total 总字节数
	 */
	public void setProgress(int percent, int current, int total) {
		// Out-of-range percents are clamped, so 150 draws as 100 and -5 as 0; postInvalidate lets
		// this be called from a worker thread.
		mProgress = Math.max(0, Math.min(100, percent));
		mCurrent = current;
		mTotal = total;
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (120 * density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float stroke = mRingPaint.getStrokeWidth();
		// A stroke is centred on its path, so the radius is pulled in by half a stroke. Example: a
		// 240 px square with a 16 px stroke gives radius 112, and a disc of radius 104 that ends
		// at the ring's inner edge.
		float radius = Math.min(cx, cy) - stroke / 2;
		if (radius <= 0) {
			return;
		}
		canvas.drawCircle(cx, cy, radius - stroke / 2, mCirclePaint);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(mOval, 0, 360, false, mRingBgPaint);
		// An angle of -90 starts the arc at the top and the sweep runs clockwise, so 25% sweeps 90
		// degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);
		mTextPaint.setTextSize(radius / 2.5f);
		canvas.drawText(mProgress + "%", cx, cy, mTextPaint);
		// Sizes show only when the total is positive; integer division shows whole kilobytes, so
		// 1536 bytes reads as 1K.
		if (mTotal > 0) {
			mTextPaint.setTextSize(radius / 5f);
			canvas.drawText(mCurrent / 1024 + "K/" + mTotal / 1024 + "K", cx,
					cy + radius / 2.5f, mTextPaint);
		}
	}
}
