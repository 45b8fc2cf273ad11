package jianshu.foundation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import jianshu.foundation.AppState;

/**
 * Network state of the device. Types are ConnectivityManager's: 0 mobile, 1 Wi-Fi, -1 no network.
 */
public class NetworkUtil {

    private static volatile int cachedNetworkType = -2;

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isConnectedType(Context context, int type) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(AppState.getContext());
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        return isConnectedType(AppState.getContext(), ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isWifiConnected(Context context) {
        return isConnectedType(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileNetwork() {
        return isConnectedType(AppState.getContext(), ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnectedType(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Whether the user has mobile data switched on (whatever network is in use now).
     */
    public static boolean isMobileDataEnabled() {
        return Settings.Global.getInt(AppState.getContext().getContentResolver(), "mobile_data", 1) == 1;
    }

    public static int getNetworkType() {
        NetworkInfo info = activeNetwork(AppState.getContext());
        cachedNetworkType = info != null && info.isConnected() ? info.getType() : -1;
        return cachedNetworkType;
    }

    public static int getNetworkTypeForDisplay() {
        return getNetworkType();
    }

    /**
     * The type last read by getNetworkType, read now when none was.
     */
    public static int getCachedNetworkType() {
        return cachedNetworkType == -2 ? getNetworkType() : cachedNetworkType;
    }
}
