/*
 * Adapter that initializes the ad SDK and fetches interstitial, native, reward-video and splash
 * ads for one ad position, wrapping the results in this package's Fl* types. Each fetch checks
 * that an activity is still alive and logs an "ad_fetch" action. It then builds the SDK ad object
 * and connects the SDK listener either to the caller's callback or to the wrapper object that the
 * caller later shows. Native and splash fetches first ask AdLoadLimitUtil whether the load limit
 * is reached and fail at once if it is. Thrown errors are caught and reported as fetch failures
 * with code -1.
 */
package com.welvodor.overseas.ad.impl.flad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.welvodor.overseas.ActivityTracker;
import com.welvodor.overseas.AppInfo;
import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.ad.IBKAd;
import com.welvodor.overseas.ad.IBKAdHelper;
import com.welvodor.overseas.ad.callback.IFetchSplashAdCallback;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.callback.IVideoAdCallback;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.AdLoadLimitUtil;
import com.maplehaze.adsdk.AppData;
import com.maplehaze.adsdk.MaplehazeAdConfig;
import com.maplehaze.adsdk.MaplehazeSDK;
import com.maplehaze.adsdk.interstitial.InterstitialAd;
import com.maplehaze.adsdk.nativ.NativeAd;
import com.maplehaze.adsdk.nativ.NativeAdData;
import com.maplehaze.adsdk.splash.SplashAd;
import com.maplehaze.adsdk.video.RewardVideoAd;

import java.util.ArrayList;
import java.util.List;

public class BKFlAdImpl extends IBKAdHelper implements IBKAd {

    /**
     * Returns a new empty list on every call, so the SDK config is always given an empty app list.
     */
    private List<AppData> getAppList() {
        return new ArrayList<>();
    }

    /**
     * Sets up the SDK singleton with the app id and the OAID from AppInfo. The SDK receives the
     * Application from AdSdkInitializer, not the context passed in.
     */
    @Override
    public boolean init(Context context, String appId) {
        try {
            String oaid = AppInfo.getOaid();
            MaplehazeAdConfig adConfig = new MaplehazeAdConfig();
            adConfig.setAppId(appId);
            adConfig.setDebug(false);
            adConfig.setAppList(getAppList());
            adConfig.setOaid(oaid);
            MaplehazeSDK.getInstance().init(AdSdkInitializer.getInstance().getApplication(), adConfig);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any Throwable, including Errors, turns into a false result instead of reaching the
            // caller.
            return false;
        }
        // Returns true only when SDK init did not throw.
        return true;
    }

    /**
     * Converts pixels to dp by dividing by the screen density and adding 0.5 before truncating,
     * which rounds positive values to the nearest int. For example, 1080 px at density 2.0 gives
     * 540.5, which becomes 540. A density of zero or below is treated as 1, so the method never
     * divides by zero.
     */
    public static int px2dip(Context context, float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / (scale <= 0 ? 1 : scale) + 0.5f);

    }

    /**
     * Does nothing when the app exits.
     */
    @Override
    public void onAppExit() {

    }

    /**
     * Reports success as soon as the SDK InterstitialAd object is built; no load is started here.
     * Loading happens later in FlInterstitialAd.bindView.
     */
    @Override
    public void fetchInterstitialFullAd(Activity activity, AdInfoBean.AdPosItem adPosModel, INativeAdCallback callback) {
        try {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            px2dip(activity, outMetrics.widthPixels);

            // When the activity is destroyed or finishing, the method returns without invoking
            // either callback method.
            if(activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                LogInfoHelper.getInstance().adFetchActionLog(adPosModel, "ad_fetch",
                        LogInfoHelper.getAdActionInCategory(adPosModel.getAdPos()), null, null);
                final InterstitialAd interstitialAd = new InterstitialAd(activity,
                        adPosModel.getAdnCodeId());
                // The success callback is posted through runOnMainThread, so it arrives after this
                // method has returned.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && interstitialAd != null) {
                            callback.onFetchSucc(new FlInterstitialAd(interstitialAd, adPosModel));
                        }
                    }
                });
            }
        }  catch (Throwable throwable) {
            throwable.printStackTrace();
            if (callback != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any Throwable from the steps above becomes a fetch failure with code -1.
                        callback.onFetchFail(-1, "flad_fetchInterstitialFullAd 异常", adPosModel);
                    }
                });
            }
        }
    }

    /**
     * Loads native ads into the activity at the top of ActivityTracker's stack, not into the
     * context passed in. Every callback call runs directly when mainThread() is true and is
     * otherwise posted to mHandler.
     */
    @Override
    public void fetchNativeAd(Context context, AdInfoBean.AdPosItem adPosModel, INativeAdCallback callback) {
        try {

            //================广告拉取限流逻辑================
            if (AdLoadLimitUtil.getInstance().checkAdLoadLimitState(32, adPosModel)) {
                if (callback!=null) {
                    if (mainThread()) {
                        callback.onFetchFail(-1, "flNativeAd_拉取次数超限", adPosModel);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFetchFail(-1, "flNativeAd_拉取次数超限", adPosModel);
                            }
                        });
                    }
                }
                return;
            }
            //================广告拉取限流逻辑================

            Activity activity = ActivityTracker.getActivityStack().empty() ? null : ActivityTracker.getActivityStack().peek();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                LogInfoHelper.getInstance().adFetchActionLog(adPosModel, "ad_fetch",
                        LogInfoHelper.getAdActionInCategory(adPosModel.getAdPos()), null, null);
                NativeAd mNativeAd = new NativeAd(activity,  adPosModel.getAdnCodeId(), 640, 320, 1, new NativeAd.NativeAdListener() {
                    @Override
                    public void onADError(final int errCode) {
                        if (callback != null) {
                            if (mainThread()) {
                                callback.onFetchFail(errCode, "", adPosModel);
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFetchFail(errCode, "", adPosModel);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onADLoaded(List<NativeAdData> list) {
                        // Each item in the returned list gets its own FlNativeAd and its own
                        // onFetchSucc call, so one fetch can call onFetchSucc several times. A
                        // null or empty list is reported as a single failure.
                        if (list!=null && !list.isEmpty()) {
                            for (NativeAdData ad : list) {
                                final FlNativeAd flAd = new FlNativeAd(ad, adPosModel);

                                if (callback != null) {
                                    if (mainThread()) {
                                        callback.onFetchSucc(flAd);
                                    } else {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onFetchSucc(flAd);
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            if (callback != null) {
                                if (mainThread()) {
                                    callback.onFetchFail(-1, "adList == null", adPosModel);
                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFetchFail(-1, "adList == null", adPosModel);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onNoAD() {
                        if (callback!=null) {
                            if (mainThread()) {
                                callback.onFetchFail(-1, "", adPosModel);
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFetchFail(-1, "", adPosModel);
                                    }
                                });
                            }
                        }
                    }
                });
                // Mute is set before loadAd so the setting is already in place when the load
                // starts.
                mNativeAd.setMute(true);
                mNativeAd.loadAd();
            } else {
                // Reached when no live activity is available; the failure message names this case.
                if (callback!=null) {
                    if (mainThread()) {
                        callback.onFetchFail(-1, "activity=null", adPosModel);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFetchFail(-1, "activity=null", adPosModel);
                            }
                        });
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // With no callback there is nobody to report to, so the exception is only printed.
            if (callback == null) {
                return;
            }
            if (mainThread()) {
                callback.onFetchFail(-1, "flad_fetchNativeAd 异常", adPosModel);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFetchFail(-1, "flad_fetchNativeAd 异常", adPosModel);
                    }
                });
            }
        }
    }

    /**
     * The caller supplies the FlRewardVideoAd wrapper. Only the cached-ad event goes to callback;
     * playback, close, click and error events go to the wrapper.
     */
    @Override
    public void fetchRewardVideoAd(Activity activity, @NonNull final FlRewardVideoAd flRewardVideoAd, AdInfoBean.AdPosItem adPosModel,
                                   boolean serverSideVerify, final IVideoAdCallback callback) {
        try {
            // An empty code id fails at once on the caller's thread when a callback exists. With a
            // null callback, execution continues to the fetch below.
            if (TextUtils.isEmpty(adPosModel.getAdnCodeId()) && callback!=null) {
                callback.onFailed(-1, "fetchRewardVideoAd", adPosModel);
                return;
            }

            if(activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                LogInfoHelper.getInstance().adFetchActionLog(adPosModel, "ad_fetch",
                        LogInfoHelper.getAdActionInCategory(adPosModel.getAdPos()), null, null);
                final RewardVideoAd mRewardVideoAd = new RewardVideoAd(activity, adPosModel.getAdnCodeId(), 1, new RewardVideoAd.RewardVideoListener() {
                    @Override
                    public void onVideoPlayStart() {

                    }

                    @Override
                    public void onVideoComplete() {
                        // Both onVideoComplete and onReward call onVideoPlayCompletion, so the
                        // wrapper can receive it twice for one view.
                        if (flRewardVideoAd != null) {
                            flRewardVideoAd.onVideoPlayCompletion();
                        }
                    }

                    @Override
                    public void onReward() {
                        if (flRewardVideoAd != null) {
                            flRewardVideoAd.onVideoPlayCompletion();
                        }
                    }

                    @Override
                    public void onADShow() {
                        if (flRewardVideoAd != null) {
                            flRewardVideoAd.onVideoShow();
                        }
                    }

                    // The fetch counts as successful only once the SDK reports the video as
                    // cached, not when the request is issued.
                    @Override
                    public void onADCached() {

                        if (callback != null) {
                            callback.onFetchSuccess(flRewardVideoAd);
                        }
                    }

                    @Override
                    public void onADClose() {
                        if (flRewardVideoAd != null) {
                            flRewardVideoAd.onVideoClose();
                        }
                    }

                    // Load errors reach the wrapper's onFailed, not callback.onFailed.
                    @Override
                    public void onADError(int errCode) {
                        if (flRewardVideoAd != null) {
                            flRewardVideoAd.onFailed(errCode, "", adPosModel);
                        }
                    }

                    @Override
                    public void onADClick() {
                        if (flRewardVideoAd != null) {
                            flRewardVideoAd.onVideoClick();
                        }
                    }
                });
                // The wrapper receives the SDK object and the ad position before loading starts,
                // so listener events that follow can be routed through it.
                flRewardVideoAd.setFlRewardVideoAd(mRewardVideoAd, adPosModel);
                //开始拉取视频广告
                mRewardVideoAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(-1, "fetchRewardVideoAd", adPosModel);
            }
        }
    }

    /**
     * A null container returns at once with no callback. Failure callbacks from the SDK listener
     * run on whatever thread the SDK uses; only the loaded event is moved to the main thread.
     */
    @Override
    public void fetchSplashAd(final Activity activity, final FlSplashCacheAd flSplashCacheAd, ViewGroup container,
                              final AdInfoBean.AdPosItem adPosModel, final IFetchSplashAdCallback callback) {
        if(container == null){
            return;
        }

        try {

            //================广告拉取限流逻辑================
            if (AdLoadLimitUtil.getInstance().checkAdLoadLimitState(32, adPosModel)) {
                if(callback!=null) {
                    callback.onFetchSplashAdFail(-1, "flSplash_拉取次数超限", adPosModel);
                }
                return;
            }
            //================广告拉取限流逻辑================

            if(activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                final SplashAd splashAd = new SplashAd(activity,  adPosModel.getAdnCodeId() , new SplashAd.SplashAdListener() {
                    @Override
                    public void onADLoaded(final long expireTimestamp) {
                        // The expiry timestamp is stored on flSplashCacheAd before success is
                        // reported, so the receiver already sees the expiry. With a null callback,
                        // the timestamp is not stored.
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null){
                                    flSplashCacheAd.setExpireTimestamp(expireTimestamp);
                                    callback.onFetchSplashAdSuccess(flSplashCacheAd);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNoAD() {
                        if(callback != null){
                            callback.onFetchSplashAdFail(-1, "", adPosModel);
                        }
                    }

                    @Override
                    public void onADError(int ec) {
                        if(callback != null){
                            callback.onFetchSplashAdFail(ec, "", adPosModel);
                        }
                    }

                    // Presentation, dismissal and click events go to flSplashCacheAd rather than
                    // to callback.
                    @Override
                    public void onADPresent() {
                        flSplashCacheAd.splashAdExposure();
                    }

                    @Override
                    public void onADDismissed() {
                        flSplashCacheAd.splashAdClose();
                    }

                    @Override
                    public void onADTick(long l) {
                    }

                    @Override
                    public void onADClicked() {
                        flSplashCacheAd.splashAdClick();
                    }

                });
                // The SDK ad is attached to the cache wrapper before loading starts. This method
                // only loads the ad and shows no view.
                flSplashCacheAd.setSplashAd(splashAd, adPosModel);
                splashAd.loadAdOnly();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFetchSplashAdFail(-1, "flad_attachSplashView 异常", adPosModel);
            }
        }
    }

    /**
     * Does nothing; no view is attached and the callback is never invoked.
     */
    @Override
    public void attachSplashView(Activity activity, AdInfoBean.AdPosItem adPosModel, ViewGroup container, ISplashAdCallback callback) {

    }
}
