// Stand-in for the Tencent GDT (Youlianghui) ad SDK (no registry serves it): only what the app calls.
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.comm.managers.NoAd;
import com.qq.e.comm.pi.IBidding;

import java.util.Map;

public class SplashAD implements IBidding {
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.listener = listener;
    }

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchFullScreenAdOnly() {
        noAd();
    }

    public void showFullScreenAd(ViewGroup container) {
        noAd();
    }

    public boolean isValid() {
        return false;
    }

    public int getECPM() {
        return -1;
    }

    private void noAd() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(NoAd.error());
            }
        });
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
    }
}
