/*
 * Wraps a Baidu reward video ad loaded elsewhere so it can be cached, priced for bidding and shown
 * later. The loaded ad arrives through setBDRewardAd, which also stamps the creation time that the
 * cache-age check uses. Showing stores the caller's callback, and the overridden SDK event methods
 * forward click, show, close, completion, skip and failure to it. Bidding outcomes go back to the
 * SDK as a map.
 */
package com.welvodor.overseas.ad.impl.bd;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class BaiduRewardVideoAd extends CachedVideoAd {
    private RewardVideoAd mVideoAd;
    private SimpleVideoAdCallback callBack;
    public BaiduRewardVideoAd(AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
    }

    @Override
    public boolean adAvailable() {
        if (mVideoAd == null) {
            return false;
        }
        // Needs both a loaded ad and an unexpired cache age, which the base class measures from
        // mCreateTime.
        return adAvailableByCacheTime();
    }

    @Override
    public double getECPM() {
        String price_str = null;
        double price = 0f;
        try {
            //百度激励视频广告价格获取
            price_str = mVideoAd.getECPMLevel();
            // The SDK gives the price as a string: empty yields 0, "12.5" yields 12.5 and "-3" is
            // clamped to 0. A parse error or a missing ad lands in the catch and returns 0.
            if (TextUtils.isEmpty(price_str)) {
                return 0;
            }
            price = Double.parseDouble(price_str);
            if(price < 0) {
                price = 0f;
            }
        }catch (Throwable e) {
        }
        return price;
    }

    /**
     * Asks the SDK whether playback is ready, without the cache-age check that adAvailable
     * applies.
     */
    public boolean isAdReady() {
        if (mVideoAd == null) {
            return false;
        }
        return mVideoAd.isReady();
    }

    @Override
    public void onAdSkip() {
        callBack.onAdSkip();
    }

    @Override
    public void onFailed(int i, String s, AdInfoBean.AdPosItem adPosItem) {
        // The callback is set only in showInternal, so events arriving before a show are dropped.
        if (callBack != null) {
            callBack.onFailed(i, s, adPosItem);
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
    public void reportBiddingLossResult(double winPrice, int lossReason, int adn) {
        LinkedHashMap<String, Object> loss = new LinkedHashMap<>();
        // 竞败
        loss.put("reason", String.valueOf(203));
        // 设置需要上报的PVBidding信息: biddingFail
        mVideoAd.biddingFail(loss, new BiddingListener() {
            @Override
            public void onBiddingResult(boolean b, String s, HashMap<String, Object> hashMap) {

            }
        });
    }

    @Override
    public void reportBiddingWinResult(double winPrice, double secondPrice) {
        LinkedHashMap<String, Object> winner = new LinkedHashMap<>();
        // 竞胜
        winner.put("ecpm", String.valueOf(secondPrice));
        // 设置需要上报的PVBidding信息: biddingSuccess
        mVideoAd.biddingSuccess(winner, new BiddingListener() {
            @Override
            public void onBiddingResult(boolean b, String s, HashMap<String, Object> hashMap) {
            }
        });
    }

    /**
     * Call this before adAvailable or showInternal can succeed; resetting mCreateTime restarts the
     * cache-expiry window for this ad.
     */
    public void setBDRewardAd(RewardVideoAd rewardVideoAd, AdInfoBean.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
        mCreateTime = SystemClock.elapsedRealtime();
        this.mVideoAd = rewardVideoAd;
    }

    @Override
    protected void showInternal(Activity activity, SimpleVideoAdCallback callBack) {
        // Stored before show() so SDK events raised during or after showing reach this callback;
        // with no ad, failure is reported directly with code -1.
        this.callBack = callBack;
        if (mVideoAd != null) {
            mVideoAd.show();
        } else {
            callBack.onFailed(-1, "百度广告对象为null", adPosItem);
        }
    }
}
