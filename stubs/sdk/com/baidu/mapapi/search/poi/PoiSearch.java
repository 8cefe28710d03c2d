// Stand-in for the Baidu Map SDK's PoiSearch: looks a keyword up in the places file (stubs/places.txt) and answers on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

import sdkstub.Places;

/**
 * Places whose name or address contains the keyword, at most ten, in file order; none, another
 * city or no file: RESULT_NOT_FOUND.
 */
public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		try {
			if (Places.inCity(option.city)) {
				List<Places.Place> found = Places.find(option.keyword);
				for (Places.Place p : found.subList(0, Math.min(10, found.size()))) {
					PoiInfo info = new PoiInfo();
					info.name = p.name;
					info.address = p.address;
					info.location = new LatLng(p.lat, p.lon);
					result.pois.add(info);
				}
			}
		} catch (IOException e) {
			result.pois.clear();
		}
		if (result.pois.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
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
}
