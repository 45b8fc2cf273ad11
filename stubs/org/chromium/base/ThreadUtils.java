// Stand-in for Chromium's base ThreadUtils as shipped in the Crosswalk web view SDK (not on Maven Central).
package org.chromium.base;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    /** Runs the task now when called on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
