// Stand-in for the Baidu Map SDK demo's OverlayManager: puts a group of overlays on a map and fits the map to them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected BaiduMap mBaiduMap;
	final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		// Overlays added by an earlier call stay on the map, so calling addToMap twice adds them
		// twice. The SDK demo's addToMap first removes the overlays it added before.
		List<OverlayOptions> options = getOverlayOptions();
		if (mBaiduMap == null || options == null) {
			return;
		}
		for (OverlayOptions o : options) {
			mOverlayList.add(mBaiduMap.addOverlay(o));
		}
	}

	/** Centres on the markers and zooms so that they all show. */
	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean any = false;
		for (Overlay o : mOverlayList) {
			if (o instanceof Marker && ((Marker) o).getPosition() != null) {
				builder.include(((Marker) o).getPosition());
				any = true;
			}
		}
		if (mBaiduMap != null && any) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
	}
}
