/*
 * Queues a runnable on the main thread's looper; it never runs inline.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    public static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
