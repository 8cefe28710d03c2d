// Stand-in for the veltebex map API's PoiPagedResult: search results in pages of ten.
package com.veltebex.mapapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiPagedResult {
	static final int PAGE_SIZE = 10;
	private final List<PoiItem> items;

	PoiPagedResult(List<PoiItem> items) {
		this.items = items;
	}

	/** Page 1 is the first; a page past the end is empty. */
	public List<PoiItem> getPage(int page) throws IOException {
		int from = Math.max(0, (page - 1) * PAGE_SIZE);
		if (from >= items.size()) {
			return new ArrayList<PoiItem>();
		}
		return new ArrayList<PoiItem>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
	}
}
