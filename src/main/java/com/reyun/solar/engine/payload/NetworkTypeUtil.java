/*
 * Both public methods read the active network through activeNetwork, once per call, which turns
 * any failure, such as a missing permission, into null.
 */
package com.reyun.solar.engine.payload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public final class NetworkTypeUtil {

    /**
     * 当前网络,无权限或无服务时为 null
     */
    private static NetworkInfo activeNetwork(Context context) {
        try {
            // getActiveNetworkInfo needs ACCESS_NETWORK_STATE; without it a SecurityException is
            // thrown and caught below.
            return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * WIFI、MOBILE 等,未连接时为 NONE
     */
    public static Object getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected also counts as NONE, matching
        // isNetworkConnected.
        if (info == null || !info.isConnected()) return "NONE";
        return info.getTypeName();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }
}
