/*
 * Three static connectivity checks that use the system ConnectivityManager and the older
 * NetworkInfo API. Each returns false when the service or the queried NetworkInfo is null, and
 * true only when that network reports isConnected.
 */
package com.pelletra.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @descripe 判断网络是否连接
 */
public class NetworkUtils {

    /**
     * 判断是否有可用的网络连接
     *
     * @param context 上下文
     * @return 是否连接
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        // The lint suppression does not grant ACCESS_NETWORK_STATE; without it in the manifest
        // these queries throw SecurityException.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Queries only the current default network, whatever its transport, so a connected
            // Wi-Fi or a connected mobile link both give true.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * 判断WiFi是否已连接
     *
     * @param context 上下文
     * @return 是否连接
     */
    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Asks about the Wi-Fi transport by type whether or not it is the active network, so
            // this and the mobile check can both be true at once.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * 判断移动网络是否已连接
     *
     * @param context 上下文
     * @return 是否连接
     */
    @SuppressLint("MissingPermission")
    public static boolean isMobileDataConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }
}
