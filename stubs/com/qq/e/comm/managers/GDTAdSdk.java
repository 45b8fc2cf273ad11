// Stand-in for the Tencent GDT (Youlianghui) ad SDK (no registry serves it): only what the app calls.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(final OnStartListener listener) {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartSuccess();
            }
        });
    }
}
