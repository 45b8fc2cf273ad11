package com.sybevik.jianshu.util;

import jianshu.foundation.AppState;

/**
 * The app's network-state checks ({@link jianshu.foundation.util.NetworkUtil}) under the name and forms that older screens use.
 */
public class NetworkUtil extends jianshu.foundation.util.NetworkUtil {

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isWifiConnected() {
        return isWifiConnected(AppState.getContext());
    }

    public static boolean isMobileConnected() {
        return isMobileConnected(AppState.getContext());
    }
}
