/*
 * Wraps a loaded Baidu splash ad so the shared splash cache can hold it, check whether it is still
 * usable, show it in a container and report bidding outcomes. Every method first checks the held
 * SplashAd. When it is null, each method falls back to false, a zero price, an immediate close or
 * doing nothing. Click, close and exposure events go to the base class first and then to the base
 * class's mCallback when that is set. Win and loss reports go to the SDK and are also logged with
 * the ad code id and price.
 */
package com.welvodor.overseas.ad.impl.bd;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.SplashAd;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.SplashCacheAd;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BKBaiduSplashAd extends SplashCacheAd {
    /**
     * Null until setBDSplashAd is called; every method treats null as meaning no ad is loaded.
     */
    private SplashAd mBDSplashAd;

    public BKBaiduSplashAd(AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
    }

    @Override
    public boolean adAvailable() {
        // A held ad must also pass the cache-age check, so both conditions are needed for true.
        if (mBDSplashAd == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup view, int adPos, ISplashAdCallback callback) {
        // The base class handles the call first; the container is cleared before showing so
        // earlier children do not remain beside the splash.
        super.bindSplashView(activity, view, adPos, callback);
        if (mBDSplashAd != null) {
            Trace.d("ad_ad", "cache_广告位:" + adPos + "，绑定百度开屏 002");
            view.removeAllViews();
            view.setVisibility(View.VISIBLE);
            mBDSplashAd.show(view);
        } else {
            // Without an ad the callback hears a close at once, so the caller's splash flow can
            // move on instead of waiting for events that will never come.
            Trace.d("ad_ad", "cache_广告位:" + adPos + "，绑定百度开屏 003");
            if (callback != null) {
                callback.onAdClose();
            }
        }
    }

    @Override
    public double getECPM() {
        // The SDK reports its price as a string. Empty or negative values give 0 and a parse
        // exception is swallowed into 0; e.g. "350" gives 350.0 and "-1" gives 0.
        double ecpm = 0;
        try {
            if (mBDSplashAd == null) {
                return ecpm;
            }
            String ecpmStr = mBDSplashAd.getECPMLevel();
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
    public void reportBiddingLossResult(double winnerCpm, int lossReason, int adnId) {
        if (mBDSplashAd != null) {
            LinkedHashMap<String, Object> lossMap = new LinkedHashMap<>();
            // Baidu is always sent the fixed code 203 here; the lossReason argument only appears
            // in the local map and log line.
            lossMap.put("reason", String.valueOf(BaiduBiddingS2SUtils.BaiduBiddingLossReason.BIDDING_FAIL));
            // The listener is empty, so the SDK's answer to the report is not acted on.
            mBDSplashAd.biddingFail(lossMap, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean flag, String success, HashMap<String, Object> failed) {
                }
            });

            if (adPosItem != null) {
                Map<String, String> customInfo = new HashMap<>();

                String adn = adPosItem.getAdnCodeId();
                customInfo.put("adCodeId", adn);
                customInfo.put("advertiserId", String.valueOf(adPosItem.getAdvertiserId()));
                customInfo.put("bidResult", "loss");
                String reason = String.valueOf(lossReason);
                customInfo.put("lossReason", reason);
                // A negative winnerCpm is left out of the map; e.g. winnerCpm 12.5 with reason 2
                // adds winECPM "12.5" and info "loss_<code id>_2".
                if (winnerCpm >= 0) {
                    customInfo.put("winECPM", String.valueOf(winnerCpm));
                }
                customInfo.put("info", "loss_" + adn + "_" + reason);
                Trace.d("ad_ad", "大奖优化 串并行 竞价 失败：loss_" + adn + "_" + reason);
            }
        }
    }

    @Override
    public void reportBiddingWinResult(double winnerCpm, double secPrice) {
        if (mBDSplashAd != null) {
            LinkedHashMap<String, Object> winMap = new LinkedHashMap<>();
            // Baidu is given the second price as the settlement ecpm; e.g. winnerCpm 30 and
            // secPrice 25 sends "25.0".
            winMap.put("ecpm", String.valueOf(secPrice));
            mBDSplashAd.biddingSuccess(winMap, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean flag, String success, HashMap<String, Object> failed) {
                }
            });

            if (adPosItem != null) {
                Map<String, String> customInfo = new HashMap<>();

                String adn = adPosItem.getAdnCodeId();
                customInfo.put("adCodeId", adn);
                customInfo.put("advertiserId", String.valueOf(adPosItem.getAdvertiserId()));
                customInfo.put("bidResult", "win");
                // The info entry and the log line are built only when winnerCpm is non-negative.
                if (winnerCpm >= 0) {
                    String ecpm = String.valueOf(winnerCpm);
                    customInfo.put("winECPM", ecpm);
                    customInfo.put("info", "win_" + adn + "_" + ecpm);
                    Trace.d("ad_ad", "大奖优化 串并行 竞价 成功：win_" + adn + "_" + ecpm);
                }
            }
        }
    }

    /**
     * Sets both mAdPosItem and adPosItem to the same item, so base-class code reading either field
     * sees it.
     */
    public void setBDSplashAd(SplashAd ad, AdInfoBean.AdPosItem adPosItem) {
        this.mAdPosItem = adPosItem;
        this.adPosItem = adPosItem;
        this.mBDSplashAd = ad;
    }

    @Override
    public void splashAdClick() {
        // The base class records the event before the caller's callback is told.
        super.splashAdClick();
        if (mCallback != null) {
            mCallback.onAdClick();
        }
    }

    @Override
    public void splashAdClose() {
        super.splashAdClose();
        if (mCallback != null) {
            mCallback.onAdClose();
        }
    }

    @Override
    public void splashAdExposure() {
        super.splashAdExposure();
        if (mCallback != null) {
            mCallback.onAdShow();
        }
    }
}
