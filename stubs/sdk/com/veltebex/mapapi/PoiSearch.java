// Stand-in for the veltebex map API's PoiSearch: looks a keyword up in the places file (stubs/places.txt), synchronously.
package com.veltebex.mapapi;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sdkstub.Geo;
import sdkstub.Places;

/**
 * Places whose name or address contains the keyword, in the query's city (blank: any) and within
 * the bound, if one is set. Points are in this map's own system, which the app turns into GPS
 * by adding 0.003814 to the latitude and taking 0.004076 from the longitude; the file's bd09ll
 * points are converted into it. An unreadable file throws IOException.
 */
public class PoiSearch {
	public static class SearchBound {
		final GeoPoint centre;
		final int radiusMetres;

		public SearchBound(GeoPoint centre, int radiusMetres) {
			this.centre = centre;
			this.radiusMetres = radiusMetres;
		}
	}

	public static class Query {
		final String keyword;
		final String category;
		final String city;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.category = category;
			this.city = city;
		}
	}

	private final Query query;
	private SearchBound bound;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBnd(SearchBound bound) {
		this.bound = bound;
	}

	public PoiPagedResult searchPOI() throws IOException {
		List<PoiItem> items = new ArrayList<PoiItem>();
		if (query != null && Places.inCity(query.city)) {
			for (Places.Place p : Places.find(query.keyword)) {
				double[] gps = Geo.bdToWgs(p.lat, p.lon);
				double lat = gps[0] - 0.003814, lon = gps[1] + 0.004076;
				if (bound != null && bound.centre != null && Geo.distance(lat, lon, bound.centre.getLatitudeE5() / 1e5,
						bound.centre.getLongitudeE5() / 1e5) > bound.radiusMetres) {
					continue;
				}
				items.add(new PoiItem(new GeoPoint((int) Math.round(lat * 1e5), (int) Math.round(lon * 1e5)), p.name, p.address));
			}
		}
		return new PoiPagedResult(items);
	}
}
