package jianshu.foundation.util;

public class NetworkUtils {

    /**
     * 0 mobile, 1 Wi-Fi, -1 no network (see NetworkUtil).
     */
    public static int getNetworkType() {
        return NetworkUtil.getNetworkType();
    }
}
