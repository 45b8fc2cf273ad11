/*
 * Adapts the feed-ad SDK to the app's IBKAd interface. init configures and starts the SDK through
 * the main-looper handler. fetchNativeAd requests feed ads for one ad position and wraps each
 * returned ad in a CsjNativeAd. Every result or error reaches the INativeAdCallback either
 * directly, when mainThread() reports the main thread, or by posting to that shared handler.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyADN.csjad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyAdCache.IBKAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyAdCache.IBKAdHelper;
import com.welvodor.ibreader.luckyprizesdk.lwbyCallback.INativeAdCallback;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;

import java.util.List;

@Keep
public class BKAdImpl extends IBKAdHelper implements IBKAd {

    /**
     * Bound to the main looper, so every Runnable posted here, from init or from the load
     * listener, runs on the UI thread in posting order.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAppExit() {

    }

    @Override
    public void fetchNativeAd(final Context context, final AdConfigModel.AdPosItem adPosItem, final INativeAdCallback callback) {
        TTAdNative _Ad = TTAdSdk.getAdManager().createAdNative(context);
        // For example adCount 0 requests 1 ad, while adCount 3 requests 3.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adPosItem.adCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(Math.max(1, adPosItem.adCount)) //穿山甲，每次请求加载的广告条目数，至少为1
                .build();
        // Results arrive in the listener; each branch checks mainThread() and either calls back
        // directly or posts through mHandler, so the callback does not run on whatever thread the
        // SDK used.
        _Ad.loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(final int i, final String s) {
                if(callback != null) {
                    if(mainThread()) {
                        callback.onFetchFail(i, s, adPosItem);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFetchFail(i, s, adPosItem);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFeedAdLoad(final List<TTFeedAd> list) {
                // A null or empty list is turned into a failure with code -1, so the caller gets
                // an onFetchFail instead of no callback at all.
                if (list == null || list.isEmpty()) {
                    if(callback != null) {
                        if(mainThread()) {
                            callback.onFetchFail(-1, "adList = null", adPosItem);
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFetchFail(-1, "adList = null", adPosItem);
                                }
                            });
                        }
                    }
                    return;
                }

                // One request can yield several successes: each non-null ad produces its own
                // onFetchSucc, so three returned ads fire the callback three times. Null entries
                // are skipped without any failure call.
                for(final TTFeedAd ttFeedAd: list) {
                    if(ttFeedAd != null && callback != null) {
                        if(mainThread()) {
                            callback.onFetchSucc(new CsjNativeAd(ttFeedAd, adPosItem));
                        } else {
                            // On this path the CsjNativeAd is built inside run, so its
                            // construction also happens on the main thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFetchSucc(new CsjNativeAd(ttFeedAd, adPosItem));
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean init(final Context context, final String appId) {
        try {
            // Setup is posted rather than run inline, so init returns before TTAdSdk.init
            // executes; true means only that the task was queued.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    TTAdConfig config = new TTAdConfig.Builder()
                            .appId(appId)
                            .useTextureView(true) //使用TextureView控件播放视频
                            .appName("示例阅读")
                            .titleBarTheme(0)
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                            .debug(true) //打开调试日志
                            .directDownloadNetworkType(4, 5)
                            .supportMultiProcess(false) //是否支持多进程，true支持
                            .build();
                    TTAdSdk.init(context, config);
                }
            });
        } catch(Throwable e) {
            // The catch covers only posting the task; an exception thrown later inside run is not
            // caught here and does not change the return value.
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
