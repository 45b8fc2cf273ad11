/*
 * Adapts the GDT ad SDK to the IBKAd interface. It starts the SDK after passing several privacy
 * settings as false, then builds splash, interstitial, native and reward video requests from an
 * AdPosItem's adn code id. Each SDK listener event is forwarded to the app's callbacks or to a
 * wrapper object such as GDTRewardVideoAd or GDTSplashCacheAd. Four of the five ad paths first ask
 * AdLoadLimitUtil, with the value 8, whether the slot has hit its load limit, and fail at once
 * when it has. Each fetch, attach and init method catches Throwable and turns it into a failure
 * callback with code -1.
 */
package com.welvodor.overseas.ad.impl.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.welvodor.overseas.ActivityTracker;
import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.ad.IBKAd;
import com.welvodor.overseas.ad.IBKAdHelper;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.callback.IFetchSplashAdCallback;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.callback.IVideoAdCallback;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.thread.ThreadPoolUtils;
import com.welvodor.overseas.ad.util.AdLoadLimitUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class BKGdtAdImpl extends IBKAdHelper implements IBKAd {

    /**
     * Starts the GDT SDK. If setup throws here, the exception is printed and reported to the
     * callback as an init failure.
     */
    private void initGdtAD(Context context, String appId, final InitCallBack callback) {
        try {
            // Each of these three keys is put in as false before the map goes to GlobalSetting, so
            // the SDK gets an explicit false for ssid, bssid and cell_id.
            Map<String, Boolean> holdMap = new HashMap<>();
            holdMap.put("ssid", false);
            holdMap.put("bssid", false);
            holdMap.put("cell_id", false);

            // These global settings are applied before initWithoutStart and start, so they are
            // already set when the SDK is initialised.
            GlobalSetting.setAgreeReadPrivacyInfo(holdMap);
            GlobalSetting.setEnableCollectAppInstallStatus(false);
            GlobalSetting.setAgreeReadAndroidId(false);
            GDTAdSdk.initWithoutStart(context, appId);
            // The outcome of start arrives through this listener, not as a return value. A start
            // failure and an exception thrown during setup both report code -1 with the same
            // message.
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartFailed(Exception e) {
                    if (callback != null) {
                        callback.onInitFail(-1, "gdt_ad_sdk_init_fail");
                    }
                }

                @Override
                public void onStartSuccess() {
                    if (callback != null) {
                        callback.onInitSuccess();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onInitFail(-1, "gdt_ad_sdk_init_fail");
            }
        }
    }

    /**
     * Holds the splash ad built by the latest attachSplashView call. Each call replaces it, and no
     * other method in this class reads it.
     */
    SplashAD splashAD = null;

    /**
     * Loads and shows a splash ad straight into adContainer, unlike fetchSplashAd, which only
     * fetches. The limit check runs before the activity check, so a limited slot reports a failure
     * even when the activity is null. A null activity on its own returns without any listener
     * call. SDK events map to the listener as follows: loaded goes to onAdLoadSuccess, exposure to
     * onAdShow, click to onAdClick and dismissal to onAdClose.
     */
    @Override
    public void attachSplashView(final Activity activity, final AdInfoBean.AdPosItem adPosItem, final ViewGroup adContainer, final ISplashAdCallback listener) {
        try {
            // A true result means the load limit is reached. The value is logged before it is
            // acted on.
            final boolean isLimit = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(8, adPosItem);
            Trace.d("ad_ad_lm", "【BKGdtAdImpl】[attachSplashView] 开始请求广点通启动图广告 " + isLimit);

            if (isLimit) {
                if (listener != null) {
                    listener.onAdFail("gdtSplash_拉取次数超限", adPosItem);
                }
                return;
            }

            if (activity == null) {
                return;
            }
            // The ad is built on the application context from AdSdkInitializer, not on the
            // activity, which only has to be non-null to get this far.
            Trace.d("ad_ad_lm", "【BKGdtAdImpl】[attachSplashView] 开始请求广点通启动图广告");
            /*
             *拉取全屏广告代码位
             */
            splashAD = new SplashAD(AdSdkInitializer.getInstance().getApplication(), adPosItem.getAdnCodeId(), new SplashADListener() {
                @Override
                public void onADDismissed() {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    Trace.d("ad_ad_lm", "【BKGdtAdImpl】[attachSplashView] [error] " + adError.getErrorMsg());
                    if (listener != null) {
                        // The code and message are joined with no separator, so code 12 with
                        // message msg is reported as 12msg.
                        listener.onAdFail(adError.getErrorCode() + adError.getErrorMsg(), adPosItem); // 广告加载失败，可尝试再次拉取
                    }
                }

                @Override
                public void onADLoaded(long expireTimestamp) {
                    Trace.d("ad_ad_lm", "【BKGdtAdImpl】[onADLoaded] [onADLoaded]");
                    if (listener != null) {
                        listener.onAdLoadSuccess();
                    }
                }

                // Present and tick events are ignored here; the listener's show signal comes from
                // onADExposure instead.
                @Override
                public void onADPresent() {
                }

                @Override
                public void onADClicked() {
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }

                @Override
                public void onADExposure() {
                    if (listener != null) {
                        listener.onAdShow();
                    }

                    Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchSplashAd] [onADExposure]" + adPosItem.getAdPos() + " , adnCodeId: " + adPosItem.getAdnCodeId());
                }

                @Override
                public void onADTick(long l) {
                }
            }, 5000);
            // The container is passed directly, so loading and display happen in one step, and
            // results return through the listener above.
            splashAD.showFullScreenAd(adContainer);
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onAdFail("gdt拉取广告异常" + e.getMessage(), adPosItem); // 广告加载失败，可尝试再次拉取
            }
        }
    }

    /**
     * A null, finishing or destroyed activity is replaced by the top of ActivityTracker's stack,
     * and that entry is cast to Activity. An exception is reported to the callback as a fetch
     * failure.
     */
    @Override
    public void fetchInterstitialFullAd(Activity activity, AdInfoBean.AdPosItem adPosItem, INativeAdCallback callback) {
        try {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                activity = ActivityTracker.getActivityStack().peek();
            }

            // Unlike the other fetch paths, no load limit is checked here. The fetch is logged
            // before the ad object is built, so a later exception still leaves an ad_fetch entry.
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch",
                    LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);

            // The ad needs the listener in its constructor, so the listener receives the ad
            // afterwards through a setter, which runs before loadAD starts the request.
            InterstitialADListener interstitialADListener = new InterstitialADListener(callback, adPosItem);
            UnifiedInterstitialAD unifiedInterstitialAD = new UnifiedInterstitialAD(activity, adPosItem.getAdnCodeId(), interstitialADListener);
            interstitialADListener.setUnifiedInterstitialAD(unifiedInterstitialAD);
            // Video autoplays muted while the detail page plays with sound. The autoplay policy
            // value 1 is passed through unchanged.
            VideoOption videoOption = new VideoOption.Builder()
                    .setAutoPlayMuted(true)
                    .setAutoPlayPolicy(1)
                    .setDetailPageMuted(false)
                    .build();
            unifiedInterstitialAD.setVideoOption(videoOption);
            // Load results reach the caller through InterstitialADListener, which holds the
            // callback and the AdPosItem.
            unifiedInterstitialAD.loadAD();
            Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchInterstitialFullAd] unifiedInterstitialAD   22 " + unifiedInterstitialAD);
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFetchFail(-1, "gdtad_fetchInterstitialFullAd 异常", adPosItem);
            }
        }
    }

    @Override
    public void fetchNativeAd(final Context context, final AdInfoBean.AdPosItem adPosItem, final INativeAdCallback callback) {
        try {
            ThreadPoolUtils.getInstance().getSingleAdExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Because the check runs on the executor thread, the limit failure also goes
                    // through the mainThread() or mHandler choice.
                    if (AdLoadLimitUtil.getInstance().checkAdLoadLimitState(8, adPosItem)) {
                        if (callback != null) {
                            if (mainThread()) {
                                callback.onFetchFail(-1, "gtdNativeAd_拉取次数超限", adPosItem);
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFetchFail(-1, "gtdNativeAd_拉取次数超限", adPosItem);
                                    }
                                });
                            }
                        }
                        return;
                    }
                    LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch",
                            LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);

                    NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, adPosItem.getAdnCodeId(), new NativeADUnifiedListener() {
                        @Override
                        public void onADLoaded(List<NativeUnifiedADData> list) {
                            // Each non-null entry becomes its own GDTNativeAd and its own
                            // onFetchSucc call, so a list of two non-null items gives two success
                            // calls. Null entries are skipped.
                            if (list != null && !list.isEmpty()) {
                                for (NativeUnifiedADData data : list) {
                                    if (data != null) {
                                        if (callback != null) {
                                            if (mainThread()) {
                                                callback.onFetchSucc(new GDTNativeAd(data, adPosItem));
                                            } else {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        callback.onFetchSucc(new GDTNativeAd(data, adPosItem));
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A null or empty list is reported as a failure with code -1.
                                if (callback != null) {
                                    if (mainThread()) {
                                        callback.onFetchFail(-1, "adList == null ", adPosItem);
                                    } else {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onFetchFail(-1, "adList == null ", adPosItem);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            if (callback != null) {
                                if (mainThread()) {
                                    // SDK errors keep the SDK's own code and message.
                                    callback.onFetchFail(adError.getErrorCode(), adError.getErrorMsg(), adPosItem);
                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFetchFail(adError.getErrorCode(), adError.getErrorMsg(), adPosItem);
                                        }
                                    });
                                }
                            }
                        }
                    });
                    // Requests a single ad; results come back through the listener above.
                    int count = 1;
                    nativeUnifiedAD.loadData(count);
                }
            });
        } catch (Throwable e) {
            // Only exceptions raised while handing the task to the executor reach this catch.
            e.printStackTrace();
            if (callback != null) {
                if (mainThread()) {
                    callback.onFetchFail(-1, "gdtad_fetchNativeAd 异常", adPosItem);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFetchFail(-1, "gdtad_fetchNativeAd 异常", adPosItem);
                        }
                    });
                }
            }
        }
    }

    /**
     * The callback only hears about fetch success, a limit hit or an exception. Later events,
     * including load errors, go to gdtRewardVideoAd. A dead activity is swapped for the top of the activity
     * stack, as in fetchInterstitialFullAd.
     */
    @Override
    public void fetchRewardVideoAd(Activity activity, @NonNull final GDTRewardVideoAd gdtRewardVideoAd, final AdInfoBean.AdPosItem adPosItem, boolean loading, final IVideoAdCallback callback) {
        try {
            boolean isLimit;
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                activity = ActivityTracker.getActivityStack().peek();
            }
            // The limit is checked after the activity swap. A hit reports through
            // callback.onFailed and returns before any SDK object is created.
            isLimit = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(8, adPosItem);

            Trace.d("ad_ad_lm","【BKGdtAdImpl】[fetchRewardVideoAd] [loading] " + isLimit + ", adnCodeId: " + adPosItem.getAdnCodeId());
            if (isLimit) {
                if (callback != null) {
                    callback.onFailed(-1, "gdtRewardVideo拉取次数超限", adPosItem);
                }

                return;
            }
            RewardVideoAD rewardVideoAD = new RewardVideoAD(activity, adPosItem.getAdnCodeId(), new RewardVideoADListener() {
                // Guards onVideoPlayCompletion, which both onReward and onVideoComplete would
                // otherwise call. With onReward followed by onVideoComplete, only the first call
                // goes through. onADClose resets the flag, so a later showing can fire it again.
                private boolean isVideoRewarded = false;

                @Override
                public void onADLoad() {
                    Trace.d("ad_ad_lm","【BKGdtAdImpl】[fetchRewardVideoAd] [success] " + " , adnCodeId: " + adPosItem.getAdnCodeId());
                    if (callback != null) {
                        // The caller receives the wrapper that was passed in, and by this point
                        // setGDTRewardAd has already given it the SDK ad.
                        callback.onFetchSuccess(gdtRewardVideoAd);
                    }
                }

                // Caching and show events are not forwarded; exposure is what tells the wrapper
                // the video is showing.
                @Override
                public void onVideoCached() {

                }

                @Override
                public void onADShow() {

                }

                @Override
                public void onADExpose() {
                    Trace.d("ad_ad_lm","【BKGdtAdImpl】[fetchRewardVideoAd] [onADExpose] " + " , adnCodeId: " + adPosItem.getAdnCodeId());
                    if (gdtRewardVideoAd != null) {
                        gdtRewardVideoAd.onVideoShow();
                    }
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    Trace.d("ad_ad_lm","【BKGdtAdImpl】[fetchRewardVideoAd] [onReward] " + " , adnCodeId: " + adPosItem.getAdnCodeId());

                    if (gdtRewardVideoAd != null && !isVideoRewarded) {
                        gdtRewardVideoAd.onVideoPlayCompletion();
                        isVideoRewarded = true;
                    }
                }

                @Override
                public void onADClick() {
                    Trace.d("ad_ad_lm","【BKGdtAdImpl】[fetchRewardVideoAd] [onADClick] " + " , adnCodeId: " + adPosItem.getAdnCodeId());

                    if (gdtRewardVideoAd != null) {
                        gdtRewardVideoAd.onVideoClick();
                    }
                }

                @Override
                public void onVideoComplete() {
                    Trace.d("ad_ad_lm","【BKGdtAdImpl】[fetchRewardVideoAd] [onVideoComplete] " + " , adnCodeId: " + adPosItem.getAdnCodeId());
                    if (gdtRewardVideoAd != null && !isVideoRewarded) {
                        gdtRewardVideoAd.onVideoPlayCompletion();
                        isVideoRewarded = true;
                    }
                }

                @Override
                public void onADClose() {
                    Trace.d("ad_ad_lm","【BKGdtAdImpl】[fetchRewardVideoAd] [onADClose] " + " , adnCodeId: " + adPosItem.getAdnCodeId());
                    if (gdtRewardVideoAd != null) {
                        gdtRewardVideoAd.onVideoClose();
                    }
                    isVideoRewarded = false;
                }

                @Override
                public void onError(AdError adError) {
                    Trace.d("ad_ad_lm","【BKGdtAdImpl】[fetchRewardVideoAd] [error] " + adError.getErrorMsg() + " , adnCodeId: " + adPosItem.getAdnCodeId());
                    if (gdtRewardVideoAd != null) {
                        gdtRewardVideoAd.onFailed(adError.getErrorCode(), adError.getErrorMsg(), adPosItem);
                    }
                }
            });
            // The wrapper receives the SDK ad and AdPosItem before loadAD starts the request, so
            // it already holds them when onADLoad hands it to the callback.
            gdtRewardVideoAd.setGDTRewardAd(rewardVideoAD, adPosItem);
            rewardVideoAD.loadAD();
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(-1, "gdtad_fetchRewardVideoAd 异常", adPosItem);
            }
        }
    }

    @Override
    public void fetchSplashAd(final Activity activity, @NonNull final GDTSplashCacheAd gdtSplashCacheAd, final AdInfoBean.AdPosItem adPosItem, final IFetchSplashAdCallback callback) {
        try {
            final boolean isLimit = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(8, adPosItem);
            Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchSplashAd] 开始请求广点通启动图广告 " + isLimit + ", adnCodeId: " + adPosItem.getAdnCodeId());
            if (isLimit) {
                if (callback != null) {
                    callback.onFetchSplashAdFail(-1, "bdSplash_拉取次数超限", adPosItem);
                }
                return;
            }
            if (activity == null) {
                if (callback != null) {
                    callback.onFetchSplashAdFail(-1, "gdtSplash_拉取广告activity销毁", adPosItem);
                }
                return;
            }

            Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchSplashAd] 开始请求广点通启动图广告" + " , adnCodeId: " + adPosItem.getAdnCodeId());

            /*
             *拉取全屏广告代码位
             */
            SplashAD fetchedSplashAD = new SplashAD(activity, adPosItem.getAdnCodeId(), new SplashADListener() {
                @Override
                public void onADDismissed() {
                    gdtSplashCacheAd.splashAdClose();
                }

                @Override
                public void onNoAD(AdError adError) {
                    Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchSplashAd] [error] " + adError.getErrorCode() + adError.getErrorMsg() + " , adnCodeId: " + adPosItem.getAdnCodeId());
                    Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchSplashAd] [callback] " + callback + " , adnCodeId: " + adPosItem.getAdnCodeId());
                    if (callback != null) {
                        // Failure is delivered by calling the callback directly, while success
                        // below is wrapped in runOnMainThread.
                        callback.onFetchSplashAdFail(adError.getErrorCode(), adError.getErrorMsg(), adPosItem); // 广告加载失败，可尝试再次拉取
                    }
                }

                @Override
                public void onADLoaded(long expireTimestamp) {
                    Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchSplashAd] [onADLoaded]" + " , adnCodeId: " + adPosItem.getAdnCodeId());
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFetchSplashAdSuccess(gdtSplashCacheAd);
                            }
                        }
                    });
                }

                @Override
                public void onADPresent() {
                }

                @Override
                public void onADClicked() {
                    gdtSplashCacheAd.splashAdClick();
                }

                @Override
                public void onADExposure() {
                    Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchSplashAd] [onADExposure]" + adPosItem.getAdPos() + " , adnCodeId: " + adPosItem.getAdnCodeId());

                    gdtSplashCacheAd.splashAdExposure();
                }

                @Override
                public void onADTick(long l) {
                }
            });
            // The ad loads without being displayed, and setSplashAd then gives the cache wrapper
            // the ad object and the AdPosItem it reports on.
            fetchedSplashAD.fetchFullScreenAdOnly();
            gdtSplashCacheAd.setSplashAd(fetchedSplashAD, adPosItem);
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFetchSplashAdFail(-1, "gdt拉取广告异常" + e.getMessage(), adPosItem);
            }
        }

    }

    @Override
    public void onAppExit() {

    }

    @Override
    public void init(Context context, String appId, InitCallBack callback) {
        initGdtAD(context, appId, callback);
    }

    @Override
    public boolean init(Context context, String appId) {
        return false;
    }
}
