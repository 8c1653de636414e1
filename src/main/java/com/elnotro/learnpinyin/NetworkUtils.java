/*
 * Network state for the web view: whether a network is connected, and its kind.
 */
package com.elnotro.learnpinyin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private static NetworkInfo GetActiveNetworkInfo(Context context) {
        // Null when no network is active; both callers treat that as not connected.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = GetActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 0 无网络，1 WiFi，2 移动数据，3 其它
     */
    public static int GetNetWorkType(Context context) {
        NetworkInfo info = GetActiveNetworkInfo(context);
        // A known but not connected network counts as none, the same case in which
        // isNetworkConnected returns false.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Only WiFi and mobile get their own codes; any other connected type, such as ethernet,
        // returns 3.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }
}
