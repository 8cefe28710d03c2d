// Stand-in for the veltebex map API's MapController: sets a MapView's zoom and centre.
package com.veltebex.mapapi;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public int setZoom(int zoom) {
		view.zoom = zoom;
		view.invalidate();
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			view.centre = point;
			view.invalidate();
		}
	}

	/** No animation: the centre moves at once. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
