// Stand-in for the veltebex map API's MapActivity: the base Activity of screens that show a veltebex MapView.
package com.veltebex.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
