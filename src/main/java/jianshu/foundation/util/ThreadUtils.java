package jianshu.foundation.util;

public class ThreadUtils {

    public static void runInBackground(Runnable runnable) {
        ThreadUtil.runOnThreadPool(runnable);
    }
}
