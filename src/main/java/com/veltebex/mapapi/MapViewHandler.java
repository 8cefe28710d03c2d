/*
 * Handler that applies a worker thread's map results to MapView on the thread it is bound to:
 * codes 9 and 11 deliver a GridMap to draw, and codes 10 and 12 force a reload and track how long
 * failures have lasted.
 */
package com.veltebex.mapapi;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.veltebex.lingtumap.map.GridMap;

/**
 * 用于接收子线程给出的数据，并调用对应的绘制方法实现绘制功能
 */
class MapViewHandler extends Handler {
	final MapView mapView;

	MapViewHandler(MapView view) {
		mapView = view;
	}

	@Override
	public void handleMessage(Message msg) {
		//判断是否在子线程中接到网络请求，以实现在界面上显示
		if (msg.what == 99) {
			Toast.makeText(mapView.context, "拿到消息", Toast.LENGTH_LONG).show();
		}
		
		if (msg.what == 9
				|| msg.what == 11) {
			mapView.reconnecting = true;
			MapView.onGridMapReceived(mapView, (GridMap) msg.obj);
			mapView.invalidate();

		} else if (msg.what == 10
				|| msg.what == 12) {
			MapView.load.forceReload();
			mapView.invalidate();
			// The first failure after a success starts the timer; for example, with failures at 0
			// s, 5 s and 20 s, only the 20 s one shows the toast, and it sets reconnecting so the
			// next failure starts a new 20-second window.
			if (mapView.reconnecting) {
				mapView.reconnecting = false;
				mapView.disconnectStart = System.currentTimeMillis();
			}
			mapView.currentTime = System.currentTimeMillis();
			if (mapView.currentTime - mapView.disconnectStart >= 20 * 1000) {
				if (mapView.context != null) {
					Toast.makeText(mapView.context, "数据连接中断，请确认您的网络",
							Toast.LENGTH_SHORT).show();
				}
				mapView.reconnecting = true;
			}
		}
	}
}
