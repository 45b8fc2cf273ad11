package jianshu.foundation.util;

public class NetStateUtil {

    public static boolean isConnected() {
        return NetworkUtil.isNetworkAvailable();
    }
}
