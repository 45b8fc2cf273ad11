/*
 * Base for helpers that deliver work on the Android main thread. The constructor binds a Handler
 * to the main looper, and runOnMainThread runs a task inline or posts it.
 */
package com.welvodor.overseas.ad;

import android.os.Handler;
import android.os.Looper;

public abstract class IBKAdHelper {
    /**
     * 主线程handler
     */
    public Handler mHandler;

    public IBKAdHelper() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 是否在主线程
     *
     * @return true:在主线程
     */
    public boolean mainThread() {
        // Off the main thread, myLooper is either null or another looper, so this is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 将线程切换到主线程然后执行
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThread()) {
            runnable.run();
        } else {
            // A posted task runs later, after this method has already returned.
            mHandler.post(runnable);
        }
    }
}
