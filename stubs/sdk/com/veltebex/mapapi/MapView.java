// Stand-in for the veltebex map API's MapView: a plain placeholder (coloured background, a dot at the centre, the centre and zoom as text); it loads no map data.
package com.veltebex.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.veltebex.lingtumap.map.GridMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The package-private fields are the ones the project's MapViewHandler uses; nothing here starts
 * that handler, as the placeholder has no data connection.
 */
public class MapView extends View {
	/** The data loader; the placeholder loads nothing, so a reload has nothing to do. */
	static final Loader load = new Loader();
	Context context;
	boolean reconnecting = true;
	long disconnectStart;
	long currentTime;
	GeoPoint centre = new GeoPoint(2282289, 10832870);
	int zoom = 12;
	private GridMap grid;
	private boolean satellite;
	private boolean builtInZoomControls;
	private final List<Object> overlays = new ArrayList<Object>();
	private final MapController controller = new MapController(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static final class Loader {
		void forceReload() {
		}
	}

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setBackgroundColor(0xFFE8E4D8);
	}

	static void onGridMapReceived(MapView view, GridMap map) {
		view.grid = map;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return centre;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		setBackgroundColor(on ? 0xFF5D6B4F : 0xFFE8E4D8);
	}

	public List<Object> getOverlays() {
		return overlays;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		paint.setColor(0xFFE53935);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 7 * density, paint);
		paint.setColor(0xFF444444);
		paint.setTextSize(12 * density);
		canvas.drawText(centre.getLatitudeE5() / 100000.0 + ", " + centre.getLongitudeE5() / 100000.0 + "  z" + zoom,
				8 * density, getHeight() - 8 * density, paint);
	}
}
