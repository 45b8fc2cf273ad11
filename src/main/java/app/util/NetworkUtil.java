/*
 * Reports whether the device has a connected active network, using the context from ContextHolder.
 * When it cannot tell, it answers true.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

    public static boolean isNetworkAvailable() {
        Context context = ContextHolder.getContext();
        // Without a context, the check is skipped and the network counts as available.
        if (context == null) {
            return true;
        }

        // 获得网络状态管理器
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network, so this returns false.
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // 查询失败时按网络可用处理
            return true;
        }
    }


}
