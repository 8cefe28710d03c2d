// Stand-in for the Baidu Location SDK's BDLocationListener: hears position fixes.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
