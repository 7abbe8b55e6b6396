/*
 * Reports the state of the active network from ConnectivityManager; both public methods share one
 * lookup that returns null when the service or an active network is missing.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 返回当前连接的网络类型（ConnectivityManager.TYPE_*），无连接时返回-1
     */
    public static int getConnectedType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected is treated like no network, giving -1.
        if (info != null && info.isConnected()) {
            return info.getType();
        }
        return -1;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service gives null here, which callers read as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
