// Stand-in for the Baidu Map SDK's BitmapDescriptor: names a marker icon; the placeholder map draws it as a dot coloured by the resource.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	/**
	 * Only the resource id is kept, whereas the SDK's descriptor holds a decoded bitmap.
	 */
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
