/*
 * Adapts the Lenovo LX ad SDK to the app's IBKAd interface. init configures and starts the SDK,
 * and each fetch method builds an LX ad object for one slot's code id, wires its listener events
 * into the app's callbacks and wrapper objects, and starts the load. Load success is reposted
 * through runOnMainThread, while show, click and close events go to the wrapper the caller passed
 * in (LenovoRewardVideoAd, LenovoSplashCacheAd or LenovoInterstitialAd), which the caller later
 * shows. The reward, native and interstitial fetches log an "ad_fetch" action before building the
 * ad; the two splash methods do not.
 */
package com.welvodor.overseas.ad.impl.lxad;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lenovo.sdk.ads.LXAdSdk;
import com.lenovo.sdk.ads.LXError;
import com.lenovo.sdk.ads.LXSdkConfig;
import com.lenovo.sdk.ads.compliance.LXComplianceController;
import com.lenovo.sdk.ads.interstitial.LXInterstitial;
import com.lenovo.sdk.ads.interstitial.LXInterstitialEventListener;
import com.lenovo.sdk.ads.nativ.LXNativeLoadListener;
import com.lenovo.sdk.ads.nativ.LXNativeRender;
import com.lenovo.sdk.ads.nativ.LXNativeRenderData;
import com.lenovo.sdk.ads.rewardvideo.LXRewardVideo;
import com.lenovo.sdk.ads.rewardvideo.LXRewardVideoEventListener;
import com.lenovo.sdk.ads.splash.LXSplash;
import com.lenovo.sdk.ads.splash.LXSplashEventListener;
import com.welvodor.overseas.ActivityTracker;
import com.welvodor.overseas.ad.IBKAd;
import com.welvodor.overseas.ad.IBKAdHelper;
import com.welvodor.overseas.ad.callback.IFetchSplashAdCallback;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.callback.IVideoAdCallback;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.AppUtils;
import com.welvodor.overseas.ad.util.Tools;
import com.welvodor.overseas.AppInfo;
import com.welvodor.overseas.AdSdkInitializer;

import java.util.List;
import java.util.Stack;

public class BKLENOVOAdImpl extends IBKAdHelper implements IBKAd {

    @Override
    public boolean init(Context context, String mediaId) {
        // The config, including its compliance controller, is fully built before LXAdSdk.init
        // receives it at the end of the method.
        LXSdkConfig lxSdkConfig = new LXSdkConfig();
        lxSdkConfig.setAppId(mediaId);
        lxSdkConfig.setMultiProcess(false);
        lxSdkConfig.printLog(false);
        // The controller returns false to every canUse check, so the SDK does not read phone
        // state, OAID, location, installed packages or boot id itself; identifiers the app has are
        // handed over through the getters below, and the rest fall back to the base controller's
        // own methods.
        lxSdkConfig.complianceController(new LXComplianceController() {
            @Override
            public boolean canUsePhoneState() {
                return false;
            }

            @Override
            public boolean canUseOaid() {
                return false;
            }

            @Override
            public boolean canUseLocation() {
                return false;
            }

            @Override
            public boolean canUseInstalledPackages() {
                return false;
            }

            @Override
            public boolean canUseBootId() {
                return false;
            }

            @Override
            public String getAndroidId() {
                return AppUtils.getDId();
            }

            @Override
            public String getMacAddress() {
                return AppUtils.getMacAddress();
            }

            @Override
            public String getBootId() {
                return super.getBootId();
            }

            @Override
            public String getDevOaid() {
                return AppInfo.getOaid();
            }

            @Override
            public List<String> getInstalledPackages() {
                return super.getInstalledPackages();
            }

            @Override
            public Location getLocation() {
                return super.getLocation();
            }

            @Override
            public String getDevImei() {
                return AppUtils.getCId();
            }

            @Override
            public String getImsi() {
                return Tools.getIMSI();
            }
        });
        // The SDK is started with the application held by AdSdkInitializer rather than the context
        // argument, and true is returned without any check on the outcome of init.
        LXAdSdk.init(AdSdkInitializer.getInstance().getApplication(), lxSdkConfig);
        return true;
    }

    @Override
    public void attachSplashView(final Activity activity, final AdInfoBean.AdPosItem adPosItem, ViewGroup parentView, final ISplashAdCallback callback) {
        // With a null parentView nothing is loaded and the callback is never called, so the caller
        // receives no failure either.
        if (parentView != null) {
            // Clearing the container first leaves the splash as its only child.
            parentView.removeAllViews();
            // This constructor is given the container, so the SDK draws the splash into it;
            // fetchSplashAd uses the form without a container.
            LXSplash splash = new LXSplash(activity, adPosItem.getAdnCodeId(), parentView, new LXSplashEventListener() {
                @Override
                public void onADTick(long l) {

                }

                @Override
                public void onDismissed() {
                    if (callback != null) {
                        callback.onAdClose();
                    }
                }

                @Override
                public void onADExposed() {
                    if (callback != null) {
                        callback.onAdShow();
                    }
                }

                @Override
                public void onADClicked() {
                    if (callback != null) {
                        callback.onAdClick();
                    }
                }

                @Override
                public void onADPresent() {

                }

                @Override
                public void onADFailed(LXError lxError) {
                    if (callback != null) {
                        // Code and message are joined with no separator, e.g. code 40001 with "no
                        // fill" gives "40001no fill".
                        callback.onAdFail(String.valueOf(lxError.getErrorCode()) + lxError.getErrorMsg(), adPosItem);
                    }
                }

                @Override
                public void onADLoaded() {
                    if (callback != null) {
                        callback.onAdLoadSuccess();
                    }
                }
            });
            // fetchAndShow loads and displays in one step, so onADLoaded here leads straight to
            // onAdLoadSuccess with no separate show call.
            splash.fetchAndShow();
        }
    }

    /**
     * Load success and load failure go to callback on the main thread, while playback events go to
     * lenovoRewardVideoAd, which the caller shows later.
     */
    @Override
    public void fetchRewardVideoAd(Activity activity, @NonNull final LenovoRewardVideoAd lenovoRewardVideoAd, final AdInfoBean.AdPosItem adPosItem, boolean isBlockReplaceEnd, final IVideoAdCallback callback) {
        // Any Throwable while building or loading is printed and told to the callback as a failure.
        try {
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch",
                    LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);
            LXRewardVideo lxRewardVideo = new LXRewardVideo(activity, adPosItem.getAdnCodeId(), new LXRewardVideoEventListener() {
                @Override
                public void onADLoaded() {
                    // Success hands back the wrapper, not the SDK object, and is skipped when
                    // either callback or wrapper is null.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null && lenovoRewardVideoAd != null) {
                                callback.onFetchSuccess(lenovoRewardVideoAd);
                            }
                        }
                    });
                }

                @Override
                public void onADError(LXError lxError) {
                    // An SDK error is turned into a close on the wrapper; only onADFailed reaches
                    // callback.onFailed.
                    if (lenovoRewardVideoAd != null) {
                        lenovoRewardVideoAd.onVideoClose();
                    }
                }

                @Override
                public void onADExposed() {
                    if (lenovoRewardVideoAd != null) {
                        lenovoRewardVideoAd.onVideoShow();
                    }
                }

                @Override
                public void onADClosed() {
                    if (lenovoRewardVideoAd != null) {
                        lenovoRewardVideoAd.onVideoClose();
                    }
                }

                @Override
                public void onADFailed(final LXError lxError) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != callback) {
                                callback.onFailed(lxError.getErrorCode(), lxError.getErrorMsg(), adPosItem);
                            }
                        }
                    });
                }

                @Override
                public void onRewards() {
                    // onRewards and onVideoComplete both call onVideoPlayCompletion, so one ad
                    // reports completion twice if the SDK fires both events.
                    if (lenovoRewardVideoAd != null) {
                        lenovoRewardVideoAd.onVideoPlayCompletion();
                    }
                }

                @Override
                public void onVideoComplete() {
                    if (lenovoRewardVideoAd != null) {
                        lenovoRewardVideoAd.onVideoPlayCompletion();
                    }
                }

                @Override
                public void onADClicked() {
                    if (lenovoRewardVideoAd != null) {
                        lenovoRewardVideoAd.onVideoClick();
                    }
                }
            });

            // The wrapper receives the SDK object and slot before loadAD starts, so it already
            // holds them when onADLoaded passes it to the callback; a null wrapper throws here and
            // ends in the catch.
            lenovoRewardVideoAd.setLenovoRewardVideoAd(lxRewardVideo, adPosItem);
            lxRewardVideo.loadAD();
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                // -1 is a local code for an exception, not an SDK error code.
                callback.onFailed(-1, "lenovoad_fetchRewardVideoAd 异常", adPosItem);
            }
        }
    }

    /**
     * Loads a splash without showing it, so the wrapper can show it later; close, exposure and
     * click go to the wrapper, and only the load result goes to callback.
     */
    @Override
    public void fetchSplashAd(final Activity activity, @NonNull final LenovoSplashCacheAd lenovoSplashCacheAd, final AdInfoBean.AdPosItem adPosItem, final IFetchSplashAdCallback callback) {
        LXSplash splash = new LXSplash(activity, adPosItem.getAdnCodeId(), new LXSplashEventListener() {
            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onDismissed() {
                // The wrapper is marked @NonNull, so these listeners call it without a null check.
                lenovoSplashCacheAd.splashAdClose();
            }

            @Override
            public void onADExposed() {
                lenovoSplashCacheAd.splashAdExposure();
            }

            @Override
            public void onADClicked() {
                lenovoSplashCacheAd.splashAdClick();
            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADFailed(LXError lxError) {
                // Failure is reported on whatever thread the SDK calls from, while success below
                // is reposted to the main thread.
                if (callback != null) {
                    callback.onFetchSplashAdFail(lxError.getErrorCode(), lxError.getErrorMsg(), adPosItem);
                }
            }

            @Override
            public void onADLoaded() {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFetchSplashAdSuccess(lenovoSplashCacheAd);
                        }
                    }
                });
            }
        });
        // The SDK object is stored in the wrapper before fetchOnly starts, so the wrapper holds it
        // when onFetchSplashAdSuccess hands it over.
        lenovoSplashCacheAd.setLxSplash(splash, adPosItem);
        splash.fetchOnly();
    }

    @Override
    public void fetchNativeAd(Context context, final AdInfoBean.AdPosItem adPosItem, final INativeAdCallback callback) {
        // The renderer needs an Activity: the context when it is one, otherwise the top of the
        // tracker's stack.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Stack<Activity> activities = ActivityTracker.getActivityStack();
            if (activities != null && !activities.empty()) {
                // peek returns the most recently pushed activity without removing it from the
                // stack.
                activity = activities.peek();
            }
        }

        // When no activity is found, nothing is logged or loaded and the callback is never called.
        if (activity != null) {
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch",
                    LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);
            LXNativeRender nativeExpress = new LXNativeRender(activity, adPosItem.getAdnCodeId(), new LXNativeLoadListener() {
                @Override
                public void onFailed(LXError lxError) {
                    if (null != callback) {
                        // Failure is reported on the SDK's calling thread; success is reposted to
                        // the main thread.
                        callback.onFetchFail(lxError.getErrorCode(), lxError.getErrorMsg(), adPosItem);
                    }
                }

                @Override
                public void onADLoaded(final List<LXNativeRenderData> list) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first item of the list becomes a LenovoNativeAd; a null or
                            // empty list is reported as a failure with code -1.
                            if (list != null && !list.isEmpty()) {
                                //广告返回数据,只展示第一条广告
                                LXNativeRenderData lxNativeRenderData = list.get(0);
                                if (null != callback) {
                                    callback.onFetchSucc(new LenovoNativeAd(lxNativeRenderData, adPosItem));
                                }
                            } else {
                                if (null != callback) {
                                    //抛出拉取成功,但是没有广告回返的错误码和自定义错误信息
                                    callback.onFetchFail(-1, "联想广告拉取成功_但是没有广告返回", adPosItem);
                                }
                            }
                        }
                    });
                }
            });
            nativeExpress.setVideoPlayStatus(1);

            nativeExpress.setDownloadConfirmStatus(1);
            nativeExpress.loadFeedAD();
        }
    }

    /**
     * A null lenovoInterstitialAd throws when setLenovoInterstitialAd is called below, which ends
     * in the catch, so nothing loads and the callback gets a fetch failure.
     */
    @Override
    public void fetchInterstitialFullAd(Activity activity, final AdInfoBean.AdPosItem adPosItem, final LenovoInterstitialAd lenovoInterstitialAd, final INativeAdCallback callback) {
        // The fetch is logged, the interstitial is built with its listener, stored in the wrapper,
        // and only then loaded.
        try {
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch",
                    LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);
            LXInterstitial interstitial = new LXInterstitial(activity, adPosItem.getAdnCodeId(), new LXInterstitialEventListener() {
                @Override
                public void onReceive() {
                    // Both the load result in onReceive and the error in onError are reposted to
                    // the main thread; success hands back the wrapper only when both callback and
                    // wrapper are non-null.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null && lenovoInterstitialAd != null) {
                                callback.onFetchSucc(lenovoInterstitialAd);
                            }
                        }
                    });
                }

                @Override
                public void onError(final LXError lxError) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFetchFail(lxError.getErrorCode(), lxError.getErrorMsg(), adPosItem);
                            }
                        }
                    });
                }

                @Override
                public void onClosed() {
                    // Close, exposure and click go to the wrapper, which forwards them to the
                    // InterstitialAdCallback given at bindView.
                    if (lenovoInterstitialAd != null) {
                        lenovoInterstitialAd.adClose();
                    }
                }

                @Override
                public void onADExposed() {
                    if (lenovoInterstitialAd != null) {
                        lenovoInterstitialAd.adExposure();
                    }
                }

                @Override
                public void onADClicked() {
                    if (lenovoInterstitialAd != null) {
                        lenovoInterstitialAd.adClick();
                    }
                }
            });
            lenovoInterstitialAd.setLenovoInterstitialAd(interstitial, adPosItem);
            interstitial.loadAD();
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                // -1 is a local code for an exception, not an SDK error code.
                callback.onFetchFail(-1, "lenovoad_fetchInterstitialFullAd 异常", adPosItem);
            }
        }
    }

    /**
     * The class keeps no fields, so there is nothing to release on exit.
     */
    @Override
    public void onAppExit() {

    }

}
