/*
 * Maps the active network to an int: TYPE_NOT_CONNECTED without a connectivity service or a
 * connected network, TYPE_WIFI for Wi-Fi, and TYPE_MOBILE for any other connected type.
 */
package com.lanrera.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection state as an int that callers store in the "network_status" preference.
 */
public class NetworkUtil {

    /**
     * The only public value, while the connected values 1 and 2 stay private to this class.
     */
    public static final int TYPE_NOT_CONNECTED = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
