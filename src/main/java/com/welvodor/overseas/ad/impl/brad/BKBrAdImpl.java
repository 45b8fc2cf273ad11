/*
 * Connects the bradsdk ad library to the app's generic ad interface for initialization, native ad
 * fetching and splash ad fetching. Each fetch builds a one-ad config from the placement's network
 * code id, asks the BRAdNative singleton to load, and translates its listener events into the
 * app's callback. Results are wrapped in BkBrNativeAd or BRSplashCacheAd. Splash results are
 * delivered on the main thread. Reward video fetching and direct splash attachment do nothing
 * here, and the boolean init reports success without touching the SDK.
 */
package com.welvodor.overseas.ad.impl.brad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.welvodor.overseas.ad.IBKAd;
import com.welvodor.overseas.ad.IBKAdHelper;
import com.welvodor.overseas.ad.callback.IFetchSplashAdCallback;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.callback.IVideoAdCallback;
import com.welvodor.overseas.ad.impl.bradsdk.BRAdSDK;
import com.welvodor.overseas.ad.impl.bradsdk.ad.BRNativeAd;
import com.welvodor.overseas.ad.impl.bradsdk.core.BRAdConfig;
import com.welvodor.overseas.ad.impl.bradsdk.core.BRAdNative;
import com.welvodor.overseas.ad.impl.bradsdk.core.IBRAdNative;
import com.welvodor.overseas.ad.impl.bradsdk.notification.LanBaAdxHolder;
import com.welvodor.overseas.ad.impl.bradsdk.splash.BRSplashAd;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.List;

public class BKBrAdImpl extends IBKAdHelper implements IBKAd {

    @Override
    public void fetchNativeAd(Context context, AdInfoBean.AdPosItem adPosItem, INativeAdCallback callback) {
        // Requests a single ad for the placement's network code id.
        BRAdConfig adConfig = new BRAdConfig.Builder()
                .setAdCodeId(adPosItem.getAdnCodeId())
                .setAdCount(1)
                .build();

        // A fetch event is logged before the request, under a category derived from the
        // placement's ad position.
        LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch", LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);

        BRAdNative.getInstance().fetchNativeAd(adConfig, new IBRAdNative.BRNativeAdListener() {
            @Override
            public void onError(int code, String message) {
                // Errors pass the SDK's code and message through; a no-ad result becomes code -1.
                callback.onFetchFail(code, message, adPosItem);
            }

            @Override
            public void onNoAd() {
                callback.onFetchFail(-1, "adList = null", adPosItem);
            }

            @Override
            public void onNativeAdLoad(List<BRNativeAd> list) {
                // Every non-null ad in the list triggers its own onFetchSucc, so one fetch can
                // produce several success callbacks. Null entries are skipped, so a list holding
                // only nulls produces no callback at all.
                if (list != null && !list.isEmpty()) {
                    for (BRNativeAd ad : list) {
                        if (ad != null) {
                            if(callback != null) {
                                callback.onFetchSucc(new BkBrNativeAd(ad, adPosItem));
                            }
                        }
                    }
                } else {
                    // An empty or null list is treated like the no-ad case, with code -1.
                    if (callback != null) {
                        callback.onFetchFail(-1, "adList = null", adPosItem);
                    }
                }
            }
        });
    }

    @Override
    public void fetchSplashAd(Activity activity, AdInfoBean.AdPosItem adPosItem, IFetchSplashAdCallback callback) {
        BRAdConfig adConfig = new BRAdConfig.Builder()
                .setAdCodeId(adPosItem.getAdnCodeId())
                .setAdCount(1)
                .build();

        // Same one-ad config as the native fetch; the activity is handed to the SDK along with it.
        BRAdNative.getInstance().fetchSplashAd(adConfig, activity, new IBRAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFetchSplashAdFail(code, message, adPosItem);
                }
            }

            @Override
            public void onNoAd() {
                // 没有广告回调
                if (callback != null) {
                    callback.onFetchSplashAdFail(-1, "splash_br ad onNoAd", adPosItem);
                }
            }

            @Override
            public void onNativeAdLoad(BRSplashAd splashAd) {
                // The hop to the main thread happens before the null check, so both the null-ad
                // failure and the success callback run there. onError and onNoAd are forwarded on
                // whatever thread the SDK calls them.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (splashAd == null) {
                            if (callback != null) {
                                callback.onFetchSplashAdFail(-1, "splash_br_splashAd == null", adPosItem);
                            }
                            return;
                        }

                        if (callback != null) {
                            // Wrapped so the loaded splash can be cached and later bound to a
                            // container through bindSplashView.
                            callback.onFetchSplashAdSuccess(new BRSplashCacheAd(splashAd, adPosItem));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void attachSplashView(Activity context, AdInfoBean.AdPosItem adPosItem, ViewGroup splashAdContainer, ISplashAdCallback callback) {

    }

    @Override
    public void fetchRewardVideoAd(Activity context, AdInfoBean.AdPosItem adPosItem, boolean isMute, IVideoAdCallback callback) {

    }

    @Override
    public void init(Context context, String appId, InitCallBack callBack) {
        // The LanBaAdxHolder singleton is initialized with the context before the SDK init starts.
        LanBaAdxHolder.getInstance().init(context);
        BRAdSDK.getInstance().init(appId, false, new BRAdSDK.SDKInitCallback() {
            @Override
            public void initFail(int code, String message) {
                // The SDK's init result is relayed to the caller unchanged.
                callBack.onInitFail(code, message);
            }

            @Override
            public void initSuccess() {
                callBack.onInitSuccess();
            }
        });
    }

    @Override
    public boolean init(Context context, String appId) {
        // Returns true without any setup; only the callback-based overload starts the SDK.
        return true;
    }


    @Override
    public void onAppExit() {

    }
}
