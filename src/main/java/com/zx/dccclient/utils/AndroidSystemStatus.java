/*
 * Two static checks of device state: whether external storage reports the mounted state, and
 * whether the connectivity service has an active network that is available. Each returns false
 * rather than throwing when a piece is missing.
 */
package com.zx.dccclient.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * @Description 主要集中 android 系统 状体 的监测
 **/
public class AndroidSystemStatus {

    /**
     * 判断SD卡是否存在
     *
     * @return true表示 挂载,false 表示不存在
     */
    public static boolean isSDCardMounted() {
        boolean flag = false;
        String state = android.os.Environment.getExternalStorageState();
        // Only the exact mounted state counts, so read-only mounts and every other state give
        // false.
        if (state.equals(android.os.Environment.MEDIA_MOUNTED))
            flag = true;
        else flag = false;

        return flag;
    }

    /**
     * 判断网络状态的
     */
    public static boolean isNetworkAvailable(final Context context) {
        boolean available = false;
        if (context != null) {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager != null) {
                NetworkInfo info = cManager.getActiveNetworkInfo();
                // With no active network this is null, which counts as unavailable.
                if (info != null && info.isAvailable()) {
                    available = true;
                }
            }
        }
        return available;
    }
}
