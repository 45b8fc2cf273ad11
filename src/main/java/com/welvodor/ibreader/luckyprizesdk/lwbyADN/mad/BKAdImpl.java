/*
 * Loads native ads through the mediation SDK and hands each loaded ad, wrapped as an MNativeAd, to
 * an INativeAdCallback on the main thread. init posts SDK setup and config-listener registration
 * onto the main looper and returns at once. fetchNativeAd loads immediately only when the SDK
 * config is already loaded; otherwise it parks the request in NativeSettingConfig until the config
 * arrives. onAppExit drops that listener. Before an ad is wrapped, its network rit id is copied
 * onto the shared AdPosItem.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyADN.mad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyAdCache.IBKAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyAdCache.IBKAdHelper;
import com.welvodor.ibreader.luckyprizesdk.lwbyCallback.INativeAdCallback;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;

import java.util.List;

public class BKAdImpl extends IBKAdHelper implements IBKAd {

    /**
     * Main-looper handler: it runs SDK initialization and delivers fetch results when the load
     * callback arrives off the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static final int AD_TIME_OUT = 5000;


    @Override
    public void fetchNativeAd(final Context context, final AdConfigModel.AdPosItem adPosItem, final INativeAdCallback callback) {
        // NativeSettingConfig holds one pending callback, so if two fetches wait for the config at
        // once, the later registration replaces the earlier one and only that fetch resumes.
        if (NativeSettingConfig.getInstance().isRegisterSuccess()) {
            fetchNativeAdInternal(context, adPosItem, callback);
        } else {
            NativeSettingConfig.getInstance().registerSettingConfig(new NativeSettingConfig.OnRegisterSettingConfigCallback() {
                @Override
                public void onRegisterSuccess() {
                    fetchNativeAdInternal(context, adPosItem, callback);
                }
            });
        }
    }

    @Override
    public boolean init(Context context, String appId) {
        // Returns true before the SDK is initialized, because the work runs later on the main
        // thread. The config listener is registered here with a null callback, so a config load
        // that happens now resumes no fetch.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TTAdManagerHolder.init(context, appId);
                //穿山甲广告
                NativeSettingConfig.getInstance().initRegisterSettingConfig();
            }
        });
        return true;
    }

    @Override
    public void onAppExit() {
        // Clears any pending fetch callback as well as the SDK listener, so a fetch still waiting
        // for the config never runs.
        NativeSettingConfig.getInstance().unregisterSettingConfig();
    }


    private void fetchNativeAdInternal(Context context, final AdConfigModel.AdPosItem adPosItem, final INativeAdCallback callback) {
        // A new loader is created per request, keyed by the position's adCodeId.
        TTUnifiedNativeAd mTTAdNative = new TTUnifiedNativeAd(context, adPosItem.adCodeId);
        TTVideoOption mTTVideoOption = VideoOptionUtil.getTTVideoOption();
        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(mTTVideoOption)
                .setAdStyleType(2)
                .setImageAdSize(640, 320)
                .setAdCount(Math.max(1, adPosItem.adCount))
                .build();
        mTTAdNative.loadAd(adSlot, new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<TTNativeAd> ads) {
                // A null or empty list notifies the callback of neither success nor failure.
                if (ads != null && !ads.isEmpty()) {
                    for (final TTNativeAd ttNativeAd : ads) {
                        // Each loaded ad triggers its own onFetchSucc. All of them share one
                        // AdPosItem, so cachedRealCodeId ends up holding the id of the last ad
                        // that had a non-empty one.
                        updateRealCodeId(ttNativeAd, adPosItem);
                        if (null != callback) {
                            // Runs the callback inline when mainThread() is true; otherwise it
                            // posts it to the main-looper handler.
                            if (mainThread()) {
                                callback.onFetchSucc(new MNativeAd(ttNativeAd, adPosItem));
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFetchSucc(new MNativeAd(ttNativeAd, adPosItem));
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdLoadedFial(final AdError adError) {
                // A null error reaches no callback.
                if(adError != null) {
                    final int code = adError.code;
                    final String msg = adError.message;
                    final int ntCode = adError.thirdSdkErrorCode;
                    final String ntMsg = adError.thirdSdkErrorMessage;
                    if (null != callback) {
                        if (mainThread()) {
                            // The message joins the third-party text and the SDK text: "no fill"
                            // and "load fail" give "no fill:load fail", and a null part prints as
                            // "null".
                            callback.onFetchFail(code, ntMsg + ":" + msg, adPosItem);
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFetchFail(code, ntMsg + ":" + msg, adPosItem);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void updateRealCodeId(TTNativeAd nativeAd, AdConfigModel.AdPosItem retAdItem) {
        if(nativeAd == null || retAdItem == null) {
            return;
        }
        // Any Throwable from the SDK, or an empty id, leaves cachedRealCodeId at its earlier
        // value.
        try{
            String adNetworkRitId = nativeAd.getAdNetworkRitId();
            if (TextUtils.isEmpty(adNetworkRitId)) {
                return;
            }
            retAdItem.cachedRealCodeId = adNetworkRitId;
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
