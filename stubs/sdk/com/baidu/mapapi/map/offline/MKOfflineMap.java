// Stand-in for the Baidu Map SDK's MKOfflineMap: finds Nanning's offline package and "downloads" it, reporting progress to the listener on the main thread.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The only city is 南宁市 (id 261). A download has no data to fetch: it reports 10% more every
 * 100 ms with onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID) until 100. Download state lives
 * as long as the process, so a city already downloaded is not started again.
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	private static final int NANNING_ID = 261;
	private static final String NANNING = "南宁市";
	private static final Map<Integer, Integer> RATIOS = new HashMap<Integer, Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	/** Cities whose name contains the given one; null when none does. */
	public ArrayList<MKOLSearchRecord> searchCity(String city) {
		if (city == null || city.trim().isEmpty() || !NANNING.contains(city.trim())) {
			return null;
		}
		MKOLSearchRecord record = new MKOLSearchRecord();
		record.cityID = NANNING_ID;
		record.cityName = NANNING;
		ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
		records.add(record);
		return records;
	}

	/** False for an unknown city and for one already downloaded or downloading. */
	public boolean start(final int cityID) {
		synchronized (RATIOS) {
			if (cityID != NANNING_ID || RATIOS.containsKey(cityID)) {
				return false;
			}
			RATIOS.put(cityID, 0);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int ratio;
				synchronized (RATIOS) {
					ratio = Math.min(100, RATIOS.get(cityID) + 10);
					RATIOS.put(cityID, ratio);
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
				}
				if (ratio < 100) {
					handler.postDelayed(this, 100);
				}
			}
		}, 100);
		return true;
	}

	/** Null for a city never started. */
	public MKOLUpdateElement getUpdateInfo(int cityID) {
		Integer ratio;
		synchronized (RATIOS) {
			ratio = RATIOS.get(cityID);
		}
		if (ratio == null) {
			return null;
		}
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = cityID;
		e.cityName = NANNING;
		e.ratio = ratio;
		return e;
	}

	/** 0 when a downloaded package is there to import, -1 otherwise. */
	public int importOfflineData() {
		synchronized (RATIOS) {
			return RATIOS.containsValue(100) ? 0 : -1;
		}
	}
}
