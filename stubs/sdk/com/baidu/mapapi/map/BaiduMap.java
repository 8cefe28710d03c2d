// Stand-in for the Baidu Map SDK's BaiduMap: the state of one MapView (centre, zoom, overlays, info window) and the listeners it calls on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	LatLng target = new LatLng(22.82289, 108.32870);
	float zoom = 12;
	OnMapStatusChangeListener statusListener;
	OnMapClickListener clickListener;
	OnMarkerClickListener markerListener;
	private float minZoom = 3, maxZoom = 21;
	private boolean myLocationEnabled, trafficEnabled;
	private OnMapLoadedCallback loadedCallback;
	private boolean loaded;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Projection projection = new Projection(this);

	BaiduMap(MapView view) {
		this.view = view;
	}

	/**
	 * The flag is only stored and this map draws no location layer, whereas the SDK's map shows
	 * one when it is enabled.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
		view.invalidate();
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom);
	}

	public Projection getProjection() {
		return projection;
	}

	/** Applies the change at once; the status listener hears start, change and finish soon after. */
	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		if (update.zoom != null) {
			zoom = clampZoom(update.zoom);
		}
		if (update.target != null) {
			target = update.target;
		}
		if (update.bounds != null) {
			fit(update.bounds);
		}
		view.requestLayout();
		view.invalidate();
		final MapStatus status = new MapStatus(target, zoom);
		handler.post(new Runnable() {
			@Override
			public void run() {
				fireStatus(0, status);
				fireStatus(1, status);
				fireStatus(2, status);
			}
		});
	}

	/** The app passes (max, min) and (min, max): either order is taken. */
	public void setMaxAndMinZoomLevel(float a, float b) {
		maxZoom = Math.max(a, b);
		minZoom = Math.min(a, b);
		zoom = clampZoom(zoom);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	/** Called once, after the view's first layout. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (loaded) {
			postLoaded();
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	/** Not in the SDK: the overlays the map holds, in the order they were added (for tests). */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
		view.invalidate();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		if (window != null && window.view != null) {
			infoWindow = window;
			view.showWindowView(window);
		}
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	/** phase 0 start, 1 change, 2 finish. */
	void fireStatus(int phase, MapStatus status) {
		OnMapStatusChangeListener l = statusListener;
		if (l == null) {
			return;
		}
		if (phase == 0) {
			l.onMapStatusChangeStart(status);
		} else if (phase == 1) {
			l.onMapStatusChange(status);
		} else {
			l.onMapStatusChangeFinish(status);
		}
	}

	void laidOut() {
		if (!loaded) {
			loaded = true;
			postLoaded();
		}
	}

	void destroy() {
		handler.removeCallbacksAndMessages(null);
		overlays.clear();
		hideInfoWindow();
	}

	private void postLoaded() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedCallback c = loadedCallback;
				loadedCallback = null;
				if (c != null) {
					c.onMapLoaded();
				}
			}
		});
	}

	private float clampZoom(float z) {
		return Math.max(minZoom, Math.min(maxZoom, z));
	}

	/** Centres on the bounds and takes the largest zoom that shows them in 80% of the view. */
	private void fit(LatLngBounds b) {
		target = new LatLng((b.northeast.latitude + b.southwest.latitude) / 2,
				(b.northeast.longitude + b.southwest.longitude) / 2);
		double cos = Math.cos(Math.toRadians(target.latitude));
		double perPixel = Math.max((b.northeast.longitude - b.southwest.longitude) / (view.mapWidth() * 0.8),
				(b.northeast.latitude - b.southwest.latitude) / cos / (view.mapHeight() * 0.8));
		if (perPixel > 0) {
			zoom = clampZoom((float) (Math.log(360.0 / (256 * perPixel)) / Math.log(2)));
		}
	}
}
