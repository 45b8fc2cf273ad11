/*
 * Adapts the KsAdSDK loader to the app's IBKAd interface. init configures the SDK with an app id
 * and a controller that denies most device data. Each fetch or attach method builds a KsScene from
 * the position's numeric adnCodeId, asks KsAdSDK.getLoadManager() to load that ad type, and turns
 * the SDK result into a KS* wrapper or a failure call on the caller's callback. Every loader
 * except fetchInterstitialFullAd first asks AdLoadLimitUtil whether the position is over its
 * limit. Draw, interstitial and native listener results pass through the inherited mainThread()
 * check and mHandler, splash fetch uses runOnMainThread, and video and attach-splash callbacks run
 * on whatever thread the SDK uses.
 */
package com.welvodor.overseas.ad.impl.ks;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.api.model.NativeAdExtraData;
import com.welvodor.overseas.ad.IBKAd;
import com.welvodor.overseas.ad.IBKAdHelper;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.callback.IDrawFeedAdCallback;
import com.welvodor.overseas.ad.callback.IFetchSplashAdCallback;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.callback.IVideoAdCallback;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.AdLoadLimitUtil;
import com.welvodor.overseas.ad.util.AppUtils;

import java.util.List;

@Keep
public class BKKsAdImpl extends IBKAdHelper implements IBKAd {
    /**
     * Loads a splash ad and, once it arrives, puts its view straight into adContainer. Unlike
     * fetchSplashAd, the caller gets no ad object back, only lifecycle calls on ISplashAdCallback.
     * The try covers only the synchronous setup; exceptions thrown later inside the SDK listeners
     * are not caught by it.
     */
    @Override
    public void attachSplashView(final Activity activity, final AdInfoBean.AdPosItem adPosItem, final ViewGroup adContainer, final ISplashAdCallback callback) {
        try {
            // A true result means the position is over its load limit, so no SDK request is made
            // and the callback gets a limit failure instead. The same 2048 argument is passed by
            // every limit check in this class.
            boolean splashLimit = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(2048, adPosItem);
            Trace.d("ad_ad_lm","【BKKsAdImpl】[attachSplashView] [loading] " + splashLimit + ", adnCodeId: " + adPosItem.getAdnCodeId());
            if (splashLimit) {
                if (callback != null) {
                    callback.onAdFail("ksSplash_拉取次数超限", adPosItem);
                }
                return;
            }
            // There is no separate empty check on the code id here. Long.valueOf throws
            // NumberFormatException for "" or a value such as "abc", which lands in the catch
            // block and is reported as the generic exception failure.
            KsScene scene = new KsScene.Builder(Long.valueOf(adPosItem.getAdnCodeId())).build();
            KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
            // getLoadManager() can return null, for example if the SDK is not usable. The method
            // stops here with a failure rather than dereferencing it.
            if (ksLoadManager == null) {
                if (callback != null) {
                    callback.onAdFail("loadManager == null", adPosItem);
                }
                return;
            }

            ksLoadManager.loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                @Override
                public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ad) {
                    Trace.d("ad_ad_lm","【BKKsAdImpl】[attachSplashView] [success]  , adnCodeId: " + adPosItem.getAdnCodeId());
                    if (ad == null) {
                        if (callback != null) {
                            callback.onAdFail("ksSplash_ad == null", adPosItem);
                        }
                        return;
                    }
                    // Load success is reported before the view is built. A caller can therefore
                    // see onAdLoadSuccess even when no view is later attached because activity is
                    // null.
                    if (callback != null) {
                        callback.onAdLoadSuccess();
                    }

                    // With no activity there is no context to build the view from, so the ad is
                    // loaded but never shown, and no further callback fires.
                    if (activity == null) {
                        return;
                    }

                    // The view is created with the application context, not the activity itself.
                    // Interaction events are mapped onto ISplashAdCallback methods by this
                    // listener.
                    View splashView = ad.getView(activity.getApplicationContext(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            if (callback != null) {
                                callback.onAdClick();
                            }
                        }

                        // Show errors reuse onAdFail with the code and message joined by a comma,
                        // for example 40003 and "timeout" become "40003,timeout".
                        @Override
                        public void onAdShowError(int i, String s) {
                            if (callback != null) {
                                callback.onAdFail(i + "," + s, adPosItem);
                            }
                        }

                        @Override
                        public void onAdShowStart() {
                            if (callback != null) {
                                callback.onAdShow();
                            }
                        }

                        // Both a normal end and a skip are reported as onAdClose, so the caller
                        // sees a single close signal whichever way the splash finished.
                        @Override
                        public void onAdShowEnd() {
                            Trace.d("onAdShowEnd :" + System.currentTimeMillis());
                            if (callback != null) {
                                callback.onAdClose();
                            }
                        }

                        @Override
                        public void onSkippedAd() {
                            Trace.d("onSkippedAd :" + System.currentTimeMillis());
                            if (callback != null) {
                                callback.onAdClose();
                            }
                        }

                        // The download tips dialog events are accepted but not forwarded to the
                        // callback.
                        @Override
                        public void onDownloadTipsDialogShow() {

                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {

                        }

                        @Override
                        public void onDownloadTipsDialogCancel() {

                        }
                    });
                    // Any earlier content of the container is cleared so the splash view is its
                    // only child. The new view is sized to fill the container on both axes.
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    adContainer.addView(splashView);
                }

                @Override
                public void onError(int code, String msg) {
                    // Load errors are forwarded with the same "code,msg" format used for show
                    // errors.
                    Trace.d("ad_ad_lm","【BKKsAdImpl】[attachSplashView] [error] " + msg + " , adnCodeId: " + adPosItem.getAdnCodeId()) ;
                    if (callback != null) {
                        callback.onAdFail(code + "," + msg, adPosItem);
                    }
                }

                // The request count reported by the SDK is ignored.
                @Override
                public void onRequestResult(int adNumber) {

                }
            });
        } catch (Throwable e) {
            // Any Throwable from the setup steps, including a bad code id, is printed and turned
            // into a single exception failure for this position.
            e.printStackTrace();
            if (callback != null) {
                callback.onAdFail("ksad_attachSplashView 异常", adPosItem);
            }
        }
    }

    /**
     * Returns false without touching the SDK when appId is null or empty. It returns true once
     * KsAdSDK.init returns without throwing; that result does not confirm the SDK finished
     * starting. Notifications are enabled and debug mode is off in the built config.
     */
    @Override
    public boolean init(Context context, String appId) {
        try {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            KsAdSDK.init(context, new SdkConfig.Builder()
                    .appId(appId)
                    .customController(new KsCustomController() {
                        @Override
                        public boolean canReadLocation() {
                            return false;
                        }

                        @Override
                        public boolean canUseMacAddress() {
                            return false;
                        }

                        @Override
                        public boolean canUseNetworkState() {
                            return false;
                        }

                        // Location is left to the KsCustomController default rather than supplied
                        // here.
                        @Override
                        public Location getLocation() {
                            return super.getLocation();
                        }

                        // A MAC address from AppUtils is still offered, although canUseMacAddress
                        // returns false.
                        @Override
                        public String getMacAddress() {
                            return AppUtils.getMacAddress();
                        }

                        @Override
                        public boolean canReadInstalledPackages() {
                            return false;
                        }

                        // Returns null for the package list, in line with canReadInstalledPackages
                        // returning false.
                        @Override
                        public List<String> getInstalledPackages() {
                            return null;
                        }

                        @Override
                        public boolean canUsePhoneState() {
                            return false;
                        }
                    })
                    .showNotification(true)
                    .debug(false)
                    .build());
            // Only a normal return from KsAdSDK.init reaches this true; any Throwable it raises is
            // caught below and returns false.
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads a single draw-format feed ad and hands it back as a KSDrawFeedAd. Results from the
     * limit check onward go through the mainThread() check, with mHandler.post used when it is
     * false.
     */
    @Override
    public void fetchDrawFeedAd(final Activity activity, final AdInfoBean.AdPosItem adPosItem, final IDrawFeedAdCallback adCallback) {
        try {
            // The early failure needs both a missing or empty code id and a non-null callback.
            // With a null callback the method carries on and later steps fail inside the try.
            if ((adPosItem == null || TextUtils.isEmpty(adPosItem.getAdnCodeId())) && adCallback != null) {
                adCallback.onFetchFail(-1, "adPosItem == null");
                return;
            }

            // An over-limit position gets code -1 and the limit message, delivered through the
            // same thread routing as the load results.
            boolean feedLimit = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(2048, adPosItem);
            if (feedLimit) {
                if (adCallback != null) {
                    // If mainThread() is true the callback runs right away; otherwise the same
                    // call is wrapped in a Runnable and posted to mHandler.
                    if (mainThread()) {
                        adCallback.onFetchFail(-1, "ks_fetchDrawFeedAd 拉取次数超限");

                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adCallback.onFetchFail(-1, "ks_fetchDrawFeedAd 拉取次数超限");
                            }
                        });
                    }
                }
                return;
            }

            // adNum(1) asks for one ad, and parseLong here throws for a non-numeric id, which the
            // catch reports as an exception failure.
            KsScene scene = new KsScene.Builder(Long.parseLong(adPosItem.getAdnCodeId())).adNum(1).build();
            KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
            if (ksLoadManager == null) {
                if (adCallback != null) {
                    adCallback.onFetchFail(-1, "loadManager == null");
                }
                return;
            }
            // The listener turns SDK results into thread-routed calls on IDrawFeedAdCallback.
            // onError passes the SDK's own code and message through unchanged.
            ksLoadManager.loadDrawAd(scene, new KsLoadManager.DrawAdListener() {
                @Override
                public void onError(int code, String msg) {
                    if (adCallback != null) {
                        if (mainThread()) {
                            adCallback.onFetchFail(code, msg);

                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adCallback.onFetchFail(code, msg);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onDrawAdLoad(@Nullable List<KsDrawAd> adList) {
                    // Both a null list and an empty list are reported as code -1 with the same
                    // "adList == null" text.
                    if (adList == null || adList.size() == 0) {
                        if (adCallback != null) {
                            if (mainThread()) {
                                adCallback.onFetchFail(-1, "adList == null");

                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adCallback.onFetchFail(-1, "adList == null");
                                    }
                                });
                            }
                        }
                        return;
                    }

                    //只拉取一个feed，所以只生成一个feedAd对象。
                    final KsDrawAd drawAd = adList.get(0);
                    // The wrapper is built before the null-callback check, so it exists even when
                    // there is nobody to receive it.
                    final KSDrawFeedAd ad = new KSDrawFeedAd(drawAd, adPosItem);
                    if (adCallback == null) {
                        return;
                    }
                    if (mainThread()) {
                        adCallback.onFetchSucc(ad);

                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adCallback.onFetchSucc(ad);
                            }
                        });
                    }
                }
            });
        } catch (Throwable e) {
            // Exceptions are reported with code -1 through the same thread routing as normal
            // results.
            e.printStackTrace();
            if (adCallback != null) {
                if (mainThread()) {
                    adCallback.onFetchFail(-1, "ksad_fetchDrawFeedAd 异常");

                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adCallback.onFetchFail(-1, "ksad_fetchDrawFeedAd 异常");
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads a full-screen video ad and returns it as a KSFullScreenVideoAd through
     * IVideoAdCallback. All callbacks are invoked directly on the calling or SDK thread, with no
     * mHandler routing.
     */
    @Override
    public void fetchFullScreenVideoAd(final Activity activity, final AdInfoBean.AdPosItem adPosItem,
                                       boolean loadRewardAdOnly, final IVideoAdCallback callback) {
        try {
            // The limit check runs before the empty-id check, so an over-limit position with an
            // empty id reports the limit failure.
            boolean fullForLimit = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(2048, adPosItem);
            Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchFullScreenVideoAd] [loading] " + fullForLimit + ", adnCodeId: " + adPosItem.getAdnCodeId());
            if (fullForLimit) {
                if (callback != null) {
                    callback.onFailed(-1, "ks_fetchFullScreenVideoAd拉取次数超限", adPosItem);
                }
                return;
            }
            // An empty id with a null callback skips this return and reaches parseLong, which
            // throws and is then caught.
            if (TextUtils.isEmpty(adPosItem.getAdnCodeId()) && callback != null) {
                callback.onFailed(-1, "ksFullScreenVideo_adPosItem == null || TextUtils.isEmpty(adPosItem.adCodeId", adPosItem);
                return;
            }
            KsScene scene = new KsScene.Builder(Long.parseLong(adPosItem.getAdnCodeId())).build();
            KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
            if (ksLoadManager == null) {
                if (callback != null) {
                    callback.onFailed(-1, "ksFullScreenVideo_loadManager == null", adPosItem);
                }
                return;
            }
            ksLoadManager.loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
                // Holds the last wrapper created by this listener instance; each load call creates
                // its own listener, so requests never share it.
                private KSFullScreenVideoAd mKsFullScreenVideoAd;

                @Override
                public void onError(int code, String msg) {
                    Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchFullScreenVideoAd] [error] " + msg + " , adnCodeId: " + adPosItem.getAdnCodeId());
                    if (callback != null) {
                        callback.onFailed(code, msg, adPosItem);
                    }
                }

                // The result list passed here is ignored; only onFullScreenVideoAdLoad produces a
                // wrapper.
                @Override
                public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> list) {

                }

                @Override
                public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> ksFullScreenVideoAdList) {
                    Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchFullScreenVideoAd] [success]  , adnCodeId: " + adPosItem.getAdnCodeId());
                    if (ksFullScreenVideoAdList == null || ksFullScreenVideoAdList.isEmpty()) {
                        if (callback != null) {
                            callback.onFailed(-1, "list == null || list.size() == 0", adPosItem);
                        }
                        return;
                    }
                    final KsFullScreenVideoAd ksFullScreenVideoAd = ksFullScreenVideoAdList.get(0);
                    // Only the first ad is checked. If the SDK reports it as not enabled, the
                    // request fails with code -1 instead of returning an unusable ad.
                    if (!ksFullScreenVideoAd.isAdEnable()) {
                        if (callback != null) {
                            callback.onFailed(-1, "ksFullScreenVideoAd_adEnable:false", adPosItem);
                        }
                        return;
                    }
                    // The wrapper is created only when there is a callback to receive it.
                    if (callback != null) {
                        mKsFullScreenVideoAd = new KSFullScreenVideoAd(ksFullScreenVideoAd, adPosItem);
                        callback.onFetchSuccess(mKsFullScreenVideoAd);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(-1, "ksad_fetchFullScreenVideoAd 异常", adPosItem);
            }
        }
    }

    /**
     * Loads an interstitial ad and returns it through INativeAdCallback as a KSInterstitialsAd. No
     * load-limit check runs here, unlike the other loaders.
     */
    @Override
    public void fetchInterstitialFullAd(final Activity activity, final AdInfoBean.AdPosItem adPosItem, final INativeAdCallback callback) {
        try {
            // A fetch action is logged for the position before the request, so every call is
            // logged whether or not the load succeeds.
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch", LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()),null,null);
            KsScene scene = new KsScene.Builder(Long.parseLong(adPosItem.getAdnCodeId())).adNum(1).build();
            // The load manager is used directly without a null check. If it is null, the
            // NullPointerException is caught and reported as an exception failure.
            KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
                @Override
                public void onError(int code, String msg) {
                    Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchInterstitialFullAd] [onError]  , adnCodeId: "+msg);
                    // Errors are routed by mainThread(); the callback null check sits inside each
                    // branch, so a null callback is skipped on both paths.
                    if (mainThread()) {
                        if (callback != null) {
                            callback.onFetchFail(code, msg, adPosItem);
                        }
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFetchFail(code, msg, adPosItem);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRequestResult(int i) {
                    Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchInterstitialFullAd] [onRequestResult]  , adnCodeId: ");
                }

                @Override
                public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
                    Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchInterstitialFullAd] [onInterstitialAdLoad]  , adnCodeId: "+list);
                    // An empty or null list is reported with code -999, setting it apart from the
                    // -1 failures used elsewhere in this class.
                    if (list == null || list.isEmpty()) {
                        if (mainThread()) {
                            if (callback != null) {
                                callback.onFetchFail(-999, "ks_插屏成功回调但是没有广告返回", adPosItem);
                            }
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFetchFail(-999, "ks_插屏成功回调但是没有广告返回", adPosItem);
                                    }
                                }
                            });
                        }
                        return;
                    }
                    // Each ad in the list produces its own onFetchSucc, so the callback can be
                    // called more than once per request if the SDK returns several ads despite
                    // adNum(1).
                    for (final KsInterstitialAd ksInterstitialAd : list) {
                        if (mainThread()) {
                            if (callback != null) {
                                callback.onFetchSucc(new KSInterstitialsAd(ksInterstitialAd, adPosItem));
                            }
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        // On the posted path the wrapper is created inside run(),
                                        // so it is built on mHandler's thread rather than the
                                        // SDK's.
                                        callback.onFetchSucc(new KSInterstitialsAd(ksInterstitialAd, adPosItem));
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFetchFail(-1, "ksad_fetchInterstitialFullAd 异常", adPosItem);
            }
        }
    }

    /**
     * Loads a native ad with shake interaction enabled and returns one KSNativeAd per SDK ad
     * through INativeAdCallback. Limit, list and exception failures use the mainThread() and
     * mHandler routing; the null-load-manager failure is called directly.
     */
    @Override
    public void fetchNativeAd(final Context context, final AdInfoBean.AdPosItem adPosItem, final INativeAdCallback callback) {
        try {
            boolean nativeLimit = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(2048, adPosItem);
            if (nativeLimit) {
                if (callback != null) {
                    if (mainThread()) {
                        callback.onFetchFail(-1, "ksNativeAd_拉取次数超限", adPosItem);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFetchFail(-1, "ksNativeAd_拉取次数超限", adPosItem);
                            }
                        });
                    }
                }
                return;
            }
            // Logging comes after the limit check, so over-limit requests are not logged as
            // fetches.
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch", LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()),null,null);
            // 开启信息流广告的摇一摇能力
            final NativeAdExtraData nativeAdExtraData = new NativeAdExtraData();
            // Extra data attached to the scene turns on the SDK's shake ability for this feed ad.
            nativeAdExtraData.setEnableShake(true) ;
            KsScene scene = new KsScene.Builder(Long.valueOf(adPosItem.getAdnCodeId())).
                    adNum(1).
                    setNativeAdExtraData(nativeAdExtraData).
                    build();
            KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
            if (ksLoadManager == null) {
                if (callback != null) {
                    callback.onFetchFail(-1, "loadManager == null ", adPosItem);
                }
                return;
            }

            ksLoadManager.loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                @Override
                public void onError(int code, final String msg) {
                    Trace.d("ad_ad","expressKSAd 拉取失败 code: " + code + " & msg: " + msg + ",adCodeId:" + adPosItem.getAdnCodeId());
                    if(callback != null){
                        if (mainThread()) {
                            callback.onFetchFail(code, msg, adPosItem);
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFetchFail(code, msg, adPosItem);
                                }
                            });
                        }

                    }
                }

                @Override
                public void onNativeAdLoad(@Nullable List<KsNativeAd> adList) {
                    if (adList == null || adList.isEmpty()) {
                        if (callback != null) {
                            if (mainThread()) {
                                callback.onFetchFail(-1, "adList == null", adPosItem);
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFetchFail(-1, "adList == null", adPosItem);
                                    }
                                });
                            }
                        }
                        return;
                    }

                    // As with interstitials, every ad in the list triggers its own onFetchSucc
                    // call.
                    for (final KsNativeAd ad : adList) {
                        // The wrapper is built on the current thread before any posting, and each
                        // Runnable captures its own final nativeAd.
                        final KSNativeAd nativeAd = new KSNativeAd(ad, adPosItem);
                        if (callback != null) {
                            if (mainThread()) {
                                callback.onFetchSucc(nativeAd);
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFetchSucc(nativeAd);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // Without a callback the exception is only printed; otherwise it is reported with code
            // -1 through the usual thread routing.
            e.printStackTrace();
            if (callback == null) {
                return;
            }
            if (mainThread()) {
                callback.onFetchFail(-1, "ksad_fetchNativeAd 异常", adPosItem);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFetchFail(-1, "ksad_fetchNativeAd 异常", adPosItem);
                    }
                });
            }
        }
    }

    /**
     * Loads a reward video ad and returns it as a KSRewardVideoAd. It follows the same steps and
     * direct-callback threading as fetchFullScreenVideoAd.
     */
    @Override
    public void fetchRewardVideoAd(final Activity activity, final AdInfoBean.AdPosItem adPosItem,
                                   boolean loadRewardAdOnly, final IVideoAdCallback callback) {
        try {
            boolean rewardLimit = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(2048, adPosItem);
            Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchRewardVideoAd] [loading] " + rewardLimit + ", adnCodeId: " + adPosItem.getAdnCodeId());
            if (rewardLimit) {
                if (callback != null) {
                    callback.onFailed(-1, "ksRewardVideo拉取次数超限", adPosItem);
                }
                return;
            }

            // An empty id fails with a message that is just the method name. With a null callback
            // the method continues to parseLong, which throws and is caught.
            if (TextUtils.isEmpty(adPosItem.getAdnCodeId()) && callback != null) {
                callback.onFailed(-1, "fetchRewardVideoAd", adPosItem);
                return;
            }
            KsScene scene = new KsScene.Builder(Long.parseLong(adPosItem.getAdnCodeId())).build();
            KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
            if (ksLoadManager == null) {
                if (callback != null) {
                    callback.onFailed(-1, "loadManager == null", adPosItem);
                }
                return;
            }
            ksLoadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                // Holds this request's wrapper. Because each call creates a new listener, the
                // field is never shared between requests.
                private KSRewardVideoAd mKSRewardAd;

                @Override
                public void onError(int code, String msg) {
                    Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchRewardVideoAd] [error] " + msg + " & [msg]" + code + " , adnCodeId: " + adPosItem.getAdnCodeId());
                    if (callback != null) {
                        callback.onFailed(code, msg, adPosItem);
                    }
                }

                // The result list passed here is ignored; only onRewardVideoAdLoad produces a
                // wrapper.
                @Override
                public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

                }

                @Override
                public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> ksRewardVideoAdList) {
                    Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchRewardVideoAd] [onRewardVideoAdLoad]  , adnCodeId: " + adPosItem.getAdnCodeId());
                    if (ksRewardVideoAdList == null || ksRewardVideoAdList.isEmpty()) {
                        if (callback != null) {
                            callback.onFailed(-1, "ksRewardVideo_list == null || list.size() == 0", adPosItem);
                        }
                        return;
                    }
                    final KsRewardVideoAd ksRewardVideoAd = ksRewardVideoAdList.get(0);
                    // A first ad that the SDK reports as not enabled fails the request rather than
                    // being handed out.
                    if (!ksRewardVideoAd.isAdEnable()) {
                        if (callback != null) {
                            callback.onFailed(-1, "ksRewardVideo_adEnable:false", adPosItem);
                        }
                        return;
                    }

                    if (callback != null) {
                        mKSRewardAd = new KSRewardVideoAd(ksRewardVideoAd, adPosItem);
                        callback.onFetchSuccess(mKSRewardAd);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(-1, "ksad_fetchRewardVideoAd 异常", adPosItem);
            }
        }
    }

    /**
     * Loads a splash ad and hands it back as a KSSplashAd without attaching any view, leaving
     * display to the caller. It differs from attachSplashView, which builds and inserts the view
     * itself.
     */
    @Override
    public void fetchSplashAd(Activity activity, final AdInfoBean.AdPosItem adPosItem, final IFetchSplashAdCallback callback) {
        try {
            boolean splashLimit = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(2048, adPosItem);
            Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchSplashAd] [loading] " + splashLimit + ", adnCodeId: " + adPosItem.getAdnCodeId());
            if (splashLimit) {
                if (callback != null) {
                    callback.onFetchSplashAdFail(-1, "ksSplash_拉取次数超限", adPosItem);
                }
                return;
            }
            KsScene scene = new KsScene.Builder(Long.valueOf(adPosItem.getAdnCodeId())).build();
            KsLoadManager ksLoadManager = KsAdSDK.getLoadManager();
            if (ksLoadManager == null) {
                if (callback != null) {
                    callback.onFetchSplashAdFail(-1, "loadManager == null", adPosItem);
                }
                return;
            }

            ksLoadManager.loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                @Override
                public void onSplashScreenAdLoad(@Nullable final KsSplashScreenAd ksSplashScreenAd) {
                    Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchSplashAd] [success]  , adnCodeId: " + adPosItem.getAdnCodeId());
                    // Both the null check and the success call run inside runOnMainThread, so
                    // success and the null-ad failure share the same thread handling.
                    BKKsAdImpl.this.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null ad on the success path becomes a failure with code -1.
                            if (ksSplashScreenAd == null) {
                                if (callback != null) {
                                    callback.onFetchSplashAdFail(-1, "ksSplash拉取成功，但是开屏对象为null", adPosItem);
                                }
                                return;
                            }
                            if (callback != null) {
                                callback.onFetchSplashAdSuccess(new KSSplashAd(ksSplashScreenAd, adPosItem));
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, String msg) {
                    Trace.d("ad_ad_lm","【BKKsAdImpl】[fetchSplashAd] [error] " + msg + " , adnCodeId: " + adPosItem.getAdnCodeId());
                    // SDK load errors are passed straight through with the SDK's code and message,
                    // outside runOnMainThread.
                    if (callback != null) {
                        callback.onFetchSplashAdFail(code, msg, adPosItem);
                    }
                }

                @Override
                public void onRequestResult(int i) {

                }
            });
        } catch (Throwable e) {
            // Exceptions from the setup, such as a non-numeric id in Long.valueOf, are reported as
            // a single failure with code -1.
            e.printStackTrace();
            if (callback != null) {
                callback.onFetchSplashAdFail(-1, "ksad_attachSplashView 异常", adPosItem);
            }
        }
    }

    /**
     * Nothing is released or shut down on app exit; the SDK state set up in init is left as it is.
     */
    @Override
    public void onAppExit() {

    }
}
