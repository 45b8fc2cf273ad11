/*
 * Adapts a loaded Baidu full-screen video ad to the shared cached video ad type. setBDFullScreenAd
 * stores the SDK object and stamps mCreateTime. showInternal records the caller's callback and
 * starts playback, and the playback event methods relay to that callback. Events that arrive
 * before showInternal runs are dropped, because the callback is still null. Bid results go to the
 * SDK with the fixed code 203 on a loss and the second price on a win.
 */
package com.welvodor.overseas.ad.impl.bd;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class BaiduFullScreenVideoAd extends CachedVideoAd {
    private FullScreenVideoAd mScreenVideoAd;

    public BaiduFullScreenVideoAd(@NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
    }

    /**
     * 判断当前广告是否准备好
     */
    @Override
    public boolean adAvailable() {
        // Both a set ad and an acceptable cache age are needed.
        if (mScreenVideoAd == null) {
            return false;
        }

        return adAvailableByCacheTime();
    }

    @Override
    public double getECPM() {
        double ecpm = 0;
        try {
            // There is no null check here: a null ad throws inside the try and the method returns
            // 0. Otherwise, e.g. "80" gives 80.0 and "-5" gives 0.
            String ecpmStr = mScreenVideoAd.getECPMLevel();
            if (TextUtils.isEmpty(ecpmStr)) {
                return ecpm;
            }
            double ecpmD = Double.parseDouble(ecpmStr);
            if (ecpmD < 0) {
                ecpm = 0;
            } else {
                ecpm = Double.parseDouble(ecpmStr);
            }
        } catch (Throwable ignored) {
        }

        return ecpm;
    }

    @Override
    public void onAdSkip() {
        // Each relay reaches the caller only after showInternal has stored the callback.
        if (callBack != null) {
            callBack.onAdSkip();
        }
    }

    @Override
    public void onFailed(int code, String msg, AdInfoBean.AdPosItem adPosItem) {
        if (callBack != null) {
            callBack.onFailed(code, msg, adPosItem);
        }
    }

    @Override
    public void onVideoClick() {
        if (callBack != null) {
            callBack.onClick();
        }
    }

    @Override
    public void onVideoClose() {
        if (callBack != null) {
            callBack.onClose();
        }
    }

    @Override
    public void onVideoPlayCompletion() {
        if (callBack != null) {
            callBack.onPlayCompletion();
        }
    }

    @Override
    public void onVideoShow() {
        if (callBack != null) {
            callBack.onShow();
        }
    }

    @Override
    public void reportBiddingLossResult(double winnerCpm, int lossReason, int adnId) {
        if (mScreenVideoAd != null) {
            LinkedHashMap<String, Object> lossMap = new LinkedHashMap<>();
            // The fixed code 203 is sent whatever lossReason is, and the SDK's reply is ignored.
            lossMap.put("reason", String.valueOf(BaiduBiddingS2SUtils.BaiduBiddingLossReason.BIDDING_FAIL));
            mScreenVideoAd.biddingFail(lossMap, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean flag, String success, HashMap<String, Object> failed) {
                }
            });
        }
    }

    @Override
    public void reportBiddingWinResult(double winnerCpm, double secPrice) {
        if (mScreenVideoAd != null) {
            LinkedHashMap<String, Object> winMap = new LinkedHashMap<>();
            // The second price, not winnerCpm, is what Baidu receives; e.g. secPrice 18 sends
            // "18.0".
            winMap.put("ecpm", String.valueOf(secPrice));
            mScreenVideoAd.biddingSuccess(winMap, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean flag, String success, HashMap<String, Object> failed) {
                }
            });
        }
    }

    public void setBDFullScreenAd(FullScreenVideoAd ad, @NonNull AdInfoBean.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
        // elapsedRealtime keeps counting through deep sleep and is not moved by wall-clock
        // changes, so ages measured from it stay consistent.
        this.mCreateTime = SystemClock.elapsedRealtime();
        this.mScreenVideoAd = ad;
    }

    @Override
    protected void showInternal(Activity activity, SimpleVideoAdCallback callback) {
        // The callback is stored even when no ad is held.
        callBack = callback;
        if (mScreenVideoAd != null) {
            mScreenVideoAd.show();
        }
    }

    /**
     * Written only by showInternal and read by every event relay.
     */
    private SimpleVideoAdCallback callBack;
}
