/*
 * Opens an HTTP connection with a ten-second read timeout and returns its body stream only for a
 * 200 response. Any other code, or an IOException, yields null, so callers must check for null and
 * close any stream they get.
 */
package com.zx.dccclient.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkHelper {

    private final String TAG = NetWorkHelper.class.getName();

    public InputStream getNetWorkInputStream(String networkUrl) {
        InputStream in = null;
        URL url;
        try {
            url = new URL(networkUrl);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setReadTimeout(10 * 1000);
            int responseCode = urlConn.getResponseCode();
            Log.i(TAG, "网络请求状态码:" + responseCode);
            // For example, a 404 logs the code, disconnects and returns null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 获取网络连接对应的输入流.
                in = urlConn.getInputStream();
            } else {
                urlConn.disconnect();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;

    }

}
