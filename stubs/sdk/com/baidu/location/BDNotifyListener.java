// Stand-in for the Baidu Location SDK's BDNotifyListener: hears when a set position is near (the app never registers one).
package com.baidu.location;

public class BDNotifyListener {
	public BDNotifyListener() {
	}

	public void onNotify(BDLocation location, float distance) {
	}
}
