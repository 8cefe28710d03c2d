// Stand-in for the Baidu Map SDK's GeoCoder: reverse geocoding from the places file (stubs/places.txt), answered on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import sdkstub.Places;

/**
 * A point within 30 km of a place of the file is in 南宁: its address is 广西壮族自治区南宁市 and
 * the nearest place's address, its POI list the ten nearest places. Any other point gets its
 * coordinates as address and itself as the only POI. No point or no file: RESULT_NOT_FOUND.
 */
public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = lookUp(option == null ? null : option.location);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** Pending answers are dropped. */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	private static ReverseGeoCodeResult lookUp(LatLng point) {
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		if (point == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return result;
		}
		try {
			List<Places.Place> near = Places.byDistance(point.latitude, point.longitude);
			if (near.isEmpty() || near.get(0).distanceTo(point.latitude, point.longitude) > Places.CITY_RADIUS_METRES) {
				result.address = String.format(Locale.ROOT, "北纬%.5f度，东经%.5f度", point.latitude, point.longitude);
				result.poiList.add(poi(result.address, result.address, point));
			} else {
				result.address = Places.CITY_PREFIX + near.get(0).address;
				for (Places.Place p : near.subList(0, Math.min(10, near.size()))) {
					result.poiList.add(poi(p.name, p.address, new LatLng(p.lat, p.lon)));
				}
			}
		} catch (IOException e) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		return result;
	}

	private static PoiInfo poi(String name, String address, LatLng location) {
		PoiInfo info = new PoiInfo();
		info.name = name;
		info.address = address;
		info.location = location;
		return info;
	}
}
