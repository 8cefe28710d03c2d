// Stand-in for the Baidu Map SDK's MapView: a plain placeholder map (coloured background, lines, markers as dots) that hosts info windows and reports taps, drags and its first layout.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * A touch is taken only when something listens for it: a marker click listener and a marker
 * under the finger, a map click listener or a status change listener. Other touches go on to
 * the activity.
 */
public class MapView extends ViewGroup {
	private static final int[] DOT_COLOURS = { 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B };
	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private Marker downMarker;
	private boolean tracking, dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8E4D8);
		density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Does nothing in this stub, unlike the Baidu SDK's MapView, whose onResume resumes the map's
	 * rendering.
	 */
	public void onResume() {
	}

	/**
	 * Also empty here, whereas the SDK's MapView pauses its rendering in onPause.
	 */
	public void onPause() {
	}

	public void onDestroy() {
		map.destroy();
	}

	int mapWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int mapHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	double[] centreOnScreen() {
		int[] loc = new int[2];
		getLocationInWindow(loc);
		return new double[] { loc[0] + mapWidth() / 2.0, loc[1] + mapHeight() / 2.0 };
	}

	private PointF toLocal(LatLng latLng) {
		Point p = map.getProjection().toScreenLocation(latLng);
		int[] loc = new int[2];
		getLocationInWindow(loc);
		return new PointF(p.x - loc[0], p.y - loc[1]);
	}

	private LatLng fromLocal(float x, float y) {
		int[] loc = new int[2];
		getLocationInWindow(loc);
		return map.getProjection().fromScreenLocation(new Point(Math.round(x) + loc[0], Math.round(y) + loc[1]));
	}

	void showWindowView(final InfoWindow window) {
		View v = window.view;
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		if (window.listener != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					window.listener.onInfoWindowClick();
				}
			});
		}
		addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChildren(unspecified, unspecified);
	}

	/** The info window's view stands centred above its point. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		InfoWindow window = map.infoWindow;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (window != null && child == window.view && window.position != null) {
				PointF p = toLocal(window.position);
				int left = Math.round(p.x - w / 2f), top = Math.round(p.y - h);
				child.layout(left, top, left + w, top + h);
			} else {
				child.layout(0, 0, w, h);
			}
		}
		map.laidOut();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.STROKE);
		for (Overlay o : map.overlays) {
			if (o instanceof Polyline && ((Polyline) o).points.size() > 1) {
				Polyline line = (Polyline) o;
				Path path = new Path();
				for (int i = 0; i < line.points.size(); i++) {
					PointF p = toLocal(line.points.get(i));
					if (i == 0) {
						path.moveTo(p.x, p.y);
					} else {
						path.lineTo(p.x, p.y);
					}
				}
				paint.setColor(line.color);
				paint.setStrokeWidth(line.width);
				canvas.drawPath(path, paint);
			}
		}
		for (Overlay o : map.overlays) {
			if (o instanceof Marker && ((Marker) o).getPosition() != null) {
				Marker m = (Marker) o;
				PointF p = toLocal(m.getPosition());
				paint.setStyle(Paint.Style.FILL);
				// The marker's bitmap is never drawn. Each marker is a fixed-size dot whose colour
				// comes from the icon's resourceId, so different icons may share a colour. The
				// SDK's MapView instead draws the icon image itself.
				paint.setColor(m.icon == null ? DOT_COLOURS[0] : DOT_COLOURS[Math.abs(m.icon.resourceId % DOT_COLOURS.length)]);
				canvas.drawCircle(p.x, p.y, 7 * density, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2 * density);
				paint.setColor(0xFFFFFFFF);
				canvas.drawCircle(p.x, p.y, 7 * density, paint);
			}
		}
	}

	private Marker markerAt(float x, float y) {
		for (int i = map.overlays.size() - 1; i >= 0; i--) {
			Overlay o = map.overlays.get(i);
			if (o instanceof Marker && ((Marker) o).getPosition() != null) {
				PointF p = toLocal(((Marker) o).getPosition());
				if (Math.hypot(p.x - x, p.y - y) <= 20 * density) {
					return (Marker) o;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			downMarker = map.markerListener != null ? markerAt(e.getX(), e.getY()) : null;
			tracking = downMarker != null || map.clickListener != null || map.statusListener != null;
			return tracking;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				return false;
			}
			if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) < touchSlop) {
				return true;
			}
			if (!dragging) {
				dragging = true;
				map.fireStatus(0, new MapStatus(map.target, map.zoom));
			}
			// The map follows the finger: the point that was under it stays under it.
			LatLng before = fromLocal(lastX, lastY), after = fromLocal(e.getX(), e.getY());
			map.target = new LatLng(map.target.latitude + before.latitude - after.latitude,
					map.target.longitude + before.longitude - after.longitude);
			lastX = e.getX();
			lastY = e.getY();
			requestLayout();
			invalidate();
			map.fireStatus(1, new MapStatus(map.target, map.zoom));
			return true;
		case MotionEvent.ACTION_UP:
			if (!tracking) {
				return false;
			}
			tracking = false;
			if (dragging) {
				map.fireStatus(2, new MapStatus(map.target, map.zoom));
			} else if (downMarker != null && map.markerListener != null) {
				map.markerListener.onMarkerClick(downMarker);
			} else if (map.clickListener != null) {
				map.clickListener.onMapClick(fromLocal(e.getX(), e.getY()));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (tracking && dragging) {
				map.fireStatus(2, new MapStatus(map.target, map.zoom));
			}
			tracking = false;
			return true;
		// Any other action, such as a second finger going down, is only consumed while tracking.
		// So a pinch neither zooms nor rotates this map, unlike the SDK's MapView, which zooms on
		// a pinch.
		default:
			return tracking;
		}
	}
}
