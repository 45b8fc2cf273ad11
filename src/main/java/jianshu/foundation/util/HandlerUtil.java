package jianshu.foundation.util;

public class HandlerUtil {

    /**
     * Runs on the main thread after the delay.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        ThreadUtil.postDelayed(runnable, delayMillis);
    }
}
