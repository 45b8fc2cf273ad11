/*
 * Declares the loader contract: fetching a splash ad or a list of native ads, each with a listener
 * that receives exactly one of loaded, no ad, or error.
 */
package com.welvodor.overseas.ad.impl.bradsdk.core;

import android.content.Context;

import com.welvodor.overseas.ad.impl.bradsdk.ad.BRNativeAd;
import com.welvodor.overseas.ad.impl.bradsdk.splash.BRSplashAd;

import java.util.List;

public interface IBRAdNative {

    interface SplashAdListener {

        void onNativeAdLoad(BRSplashAd adModel);

        void onNoAd();

        void onError(int code, String message);
    }

    /**
     * 开屏广告
     *
     * @param adConfig         开屏广告配置项，目前包含广告id
     * @param context          上下文
     * @param splashAdListener 开屏广告监听
     */
    void fetchSplashAd(final BRAdConfig adConfig, Context context, final SplashAdListener splashAdListener);

    interface BRNativeAdListener {

        /**
         * The list holds only ads that had a creative, so it may be empty.
         */
        void onNativeAdLoad(List<BRNativeAd> list);

        void onNoAd();

        /**
         * Code 4 is used for a missing config or slot code; BRConstant holds the other codes.
         */
        void onError(int code, String message);
    }

    /**
     * 原生广告
     *
     * @param adConfig         原生广告配置项，目前包含广告id
     * @param nativeAdListener 原生广告监听
     */
    void fetchNativeAd(final BRAdConfig adConfig, final BRNativeAdListener nativeAdListener);
}
