// Stand-in for the Baidu Location SDK's LocationClient: reports the position that system properties give, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The position is read at each fix from the system properties {@value #LAT_PROPERTY} and
 * {@value #LON_PROPERTY} (bd09ll degrees), by default central Nanning. start() gives a first fix
 * after {@value #FIRST_FIX_MS} ms, then one every scan span (if it is 1000 ms or more);
 * requestLocation() gives one more fix as soon, if started.
 */
public final class LocationClient {
	public static final String LAT_PROPERTY = "location.lat";
	public static final String LON_PROPERTY = "location.lon";
	public static final double DEFAULT_LAT = 22.82289;
	public static final double DEFAULT_LON = 108.32870;
	static final int FIRST_FIX_MS = 200;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};
	private final Runnable once = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	/**
	 * The context is ignored here, whereas the SDK's client uses it to reach the system's location
	 * services.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (!started) {
			started = true;
			handler.postDelayed(scan, FIRST_FIX_MS);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** 0 when a fix will come, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.postDelayed(once, FIRST_FIX_MS);
		return 0;
	}

	private void deliver() {
		if (!started) {
			return;
		}
		BDLocation location = new BDLocation(property(LAT_PROPERTY, DEFAULT_LAT), property(LON_PROPERTY, DEFAULT_LON));
		for (BDLocationListener l : listeners) {
			l.onReceiveLocation(location);
		}
	}

	private static double property(String name, double otherwise) {
		try {
			return Double.parseDouble(System.getProperty(name, String.valueOf(otherwise)).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
