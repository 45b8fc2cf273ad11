/*
 * Adapts the Baidu mobile ads SDK to the app's IBKAd interface. init sets up the SDK with several
 * privacy switches turned off. Each fetch or attach method checks AdLoadLimitUtil, builds the
 * matching SDK ad object, attaches an anonymous listener that turns SDK events into the project's
 * callbacks or wrapper calls, and then starts loading. The video and splash fetches give the SDK
 * object to a wrapper supplied by the caller before loading, so later show, click, close and skip
 * events reach that wrapper, while load results go to the fetch callback. The native and
 * interstitial fetches build their wrappers inside the listener instead. Most entry points catch
 * Throwable, and the attach, full-screen, native and reward paths turn a caught error into a
 * failure callback.
 */
package com.welvodor.overseas.ad.impl.bd;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.NovelSDKConfig;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.welvodor.overseas.ActivityTracker;
import com.welvodor.overseas.ad.IBKAd;
import com.welvodor.overseas.ad.IBKAdHelper;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.callback.IFetchSplashAdCallback;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.callback.IVideoAdCallback;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.AdLoadLimitUtil;
import com.welvodor.overseas.AdSdkInitializer;

import java.util.List;

@Keep
public class BKBaiDuAdImpl extends IBKAdHelper implements IBKAd {

    /**
     * Loads a splash ad and shows it in one step inside splashContainer, reporting every stage
     * straight to an ISplashAdCallback. No wrapper object is involved, unlike fetchSplashAd
     * further down.
     */
    @Override
    public void attachSplashView(Activity activity, AdInfoBean.AdPosItem adPosItem, ViewGroup splashContainer, final ISplashAdCallback callback) {
        try {
            // 检测广告加载是否过于频繁
            boolean isLimitLoad = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(1, adPosItem);
            // The limit result is logged before it is acted on, so a refused request still leaves
            // a trace line.
            Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[attachSplashView] [loading] "+isLimitLoad);
            // A true result means this position may not be requested right now. The caller gets
            // onAdFail with the position, and no SDK object is created.
            if (isLimitLoad){
                if (callback != null) {
                    callback.onAdFail("baiduSplash_拉取次数超限", adPosItem);
                }
                return;
            }
            // 构造广告请求参数
            RequestParameters.Builder builder = new RequestParameters.Builder();
            // The extras are plain strings. fetchSplashAd sends the same three keys and values, so
            // a change made to only one of them makes the two splash paths request differently.
            builder.addExtra("timeout", "3000")
                    .addExtra("displayDownloadInfo", "true")
                    .addExtra("use_dialog_frame", "false");
            // 创建开屏广告实例
            SplashAd splashAd = new SplashAd(AdSdkInitializer.getInstance().getApplication(),
                    adPosItem.getAdnCodeId(), builder.build(), // 百度投放广告位ID
                    new SplashInteractionListener() {
                        @Override
                        public void onADLoaded() {
                            // 广告素材加载成功
                            if (callback != null) {
                                // Load success is reported on onADLoaded, before onAdPresent. A
                                // caller therefore sees onAdLoadSuccess first and onAdShow later.
                                callback.onAdLoadSuccess();
                            }
                        }

                        @Override
                        public void onAdDismissed() {
                            // 广告已关闭
                            if (callback != null) {
                                callback.onAdClose();
                            }
                        }

                        @Override
                        public void onAdPresent() {
                            // 广告素材开始展示
                            Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[attachSplashView] [success] ");
                            if (callback != null) {
                                // The Trace line above marks a successful show, not just a
                                // successful load.
                                callback.onAdShow();
                            }
                        }

                        @Override
                        public void onAdClick() {
                            // 广告被点击
                            if (callback != null) {
                                callback.onAdClick();
                            }
                        }

                        @Override
                        public void onAdFailed(String reason) {
                            // 广告加载失败
                            Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[attachSplashView] [error] "+reason);
                            if (callback != null) {
                                // The SDK gives only a reason string, with no error code. It is
                                // passed on unchanged, together with the position that failed.
                                callback.onAdFail(reason, adPosItem);
                            }
                        }

                        // Caching success needs no action, because this path reacts to onADLoaded
                        // and onAdPresent instead.
                        @Override
                        public void onAdCacheSuccess() {
                        }

                        @Override
                        public void onAdCacheFailed() {
                            // 广告素材缓存失败，按关闭处理
                            if (callback != null) {
                                // A caller on this path gets onAdClose with no onAdFail before it.
                                // Any cleanup that must run on both failure and close has to be
                                // tied to onAdClose.
                                callback.onAdClose();
                            }
                        }

                        // Skip, exposure and landing-page close are ignored here, so a skipped
                        // splash reaches the caller only through onAdDismissed, if the SDK sends
                        // it.
                        @Override
                        public void onAdSkip() {
                        }

                        @Override
                        public void onAdExposed() {
                        }

                        @Override
                        public void onLpClosed() {
                        }
                    });
            // loadAndShow both requests the ad and places it in splashContainer, so the container
            // must already be attached to the screen when this runs.
            splashAd.loadAndShow(splashContainer);
        } catch (Throwable e) {
            // Any exception while building or loading the ad becomes onAdFail, so the splash flow
            // receives an answer instead of waiting forever.
            e.printStackTrace();
            if (callback!=null){
                callback.onAdFail("baiduad_attachSplashView 异常", adPosItem);
            }
        }
    }

    /**
     * Returns true only when every step below finishes without throwing. Any Throwable leaves
     * result false, and the SDK may then be partly configured.
     */
    @Override
    public boolean init(Context context, String appId) {
        boolean result = false;
        // The application-list and device-ID switches are set before the config is built. The
        // location switch is set only after config.init(). Keep this order when adding switches.
        try {
            // 关闭应用列表权限
            MobadsPermissionSettings.setPermissionAppList(false);
            // 关闭设备ID读取权限
            MobadsPermissionSettings.setPermissionReadDeviceID(false);

            // 关闭调试模式
            BDAdConfig config = new BDAdConfig.Builder()
                    .setAppsid(appId)
                    .setDebug(false)
                    .build(context);
            // config.init() uses the context passed in here, while the call below uses the
            // application held by AdSdkInitializer.
            config.init();
            // 关闭定位权限
            MobadsPermissionSettings.setPermissionLocation(false);

            // The same appId is passed again, here with a fixed string argument, so changing the
            // app ID in one place also requires changing it in the other.
            NovelSDKConfig.attachBaseContext(AdSdkInitializer.getInstance().getApplication(), appId, "天天免费剧场");

            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Left empty because the class has no fields of its own to release on exit.
     */
    @Override
    public void onAppExit() {
    }

    /**
     * Loads a full-screen video into the caller's BaiduFullScreenVideoAd wrapper. Only load
     * success, the limit refusal and thrown exceptions reach callback. Every later event,
     * including load failure, goes to the wrapper.
     */
    @Override
    public void fetchFullScreenVideoAd(Activity context, @NonNull final BaiduFullScreenVideoAd baiduFullScreenVideoAd, final AdInfoBean.AdPosItem adPosItem, boolean isCache, final IVideoAdCallback callback) {
        try {
            // If the given Activity is null, finishing or destroyed, it is replaced by the top
            // entry of ActivityTracker's stack, because the SDK object is built on an Activity.
            if (context ==null || context.isFinishing() || context.isDestroyed()){
                context = ActivityTracker.getActivityStack().peek();
            }
            boolean isLimitLoad = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(1, adPosItem);
            Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchFullScreenVideoAd] [loading] "+isLimitLoad+", adnCodeId: "+adPosItem.getAdnCodeId());
            // A refused request gets failure code -1 and the position, and no SDK object is built.
            if (isLimitLoad){
                if (callback != null) {
                    callback.onFailed(-1, "baidu_FullScreenVideo拉取次数超限",adPosItem);
                }
                return;
            }
            // The listener forwards each SDK event to the wrapper's method of the same meaning.
            // The trailing true argument is passed to the SDK unchanged.
            FullScreenVideoAd fullScreenVideoAd = new FullScreenVideoAd(context, adPosItem.getAdnCodeId(), new FullScreenVideoAd.FullScreenVideoAdListener() {
                @Override
                public void onAdClick() {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchFullScreenVideoAd] [onAdClick]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    // 广告被点击
                    if (baiduFullScreenVideoAd!=null){
                        baiduFullScreenVideoAd.onVideoClick();
                    }
                }

                @Override
                public void onAdClose(float v) {
                    // 广告关闭
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchFullScreenVideoAd] [onAdClose]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    if (baiduFullScreenVideoAd!=null){
                        baiduFullScreenVideoAd.onVideoClose();
                    }
                }

                @Override
                public void onAdFailed(String reason) { // 广告加载失败的回调
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchFullScreenVideoAd] [onAdFailed] "+reason+" , adnCodeId: "+adPosItem.getAdnCodeId());
                    if (baiduFullScreenVideoAd!=null){
                        // Load failure goes to the wrapper's onFailed and not to callback. A
                        // caller waiting on callback hears about it only through the wrapper.
                        baiduFullScreenVideoAd.onFailed(-1, reason, adPosItem);
                    }
                }

                @Override
                public void onAdLoaded() {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchFullScreenVideoAd] [onAdLoaded]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    // 广告加载成功的回调
                    if (callback!=null){
                        // The wrapper itself, not the SDK object, is handed to the caller as the
                        // loaded ad.
                        callback.onFetchSuccess(baiduFullScreenVideoAd);
                    }
                }

                @Override
                public void onAdShow() {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchFullScreenVideoAd] [onAdShow]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    // 广告展示
                    if (baiduFullScreenVideoAd!=null){
                        baiduFullScreenVideoAd.onVideoShow();
                    }
                }

                @Override
                public void onAdSkip(float playScale) {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchFullScreenVideoAd] [onAdSkip]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    // 广告被跳过
                    if (baiduFullScreenVideoAd!=null){
                        baiduFullScreenVideoAd.onAdSkip();
                    }
                }

                @Override
                public void onVideoDownloadFailed() {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchFullScreenVideoAd] [onVideoDownloadFailed]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    // 视频缓存失败
                    if (baiduFullScreenVideoAd!=null){
                        // A failed material download is reported as a failure with code -1 and a
                        // fixed message, even though the ad itself has loaded.
                        baiduFullScreenVideoAd.onFailed(-1, "百度素材下载失败,暂不重试，重新拉取", adPosItem);
                    }
                }

                @Override
                public void onVideoDownloadSuccess() {
                    // A successful download needs no action, because readiness was already
                    // signalled by onAdLoaded.
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchFullScreenVideoAd] [onVideoDownloadSuccess]  , adnCodeId: "+adPosItem.getAdnCodeId());
                }

                @Override
                public void playCompletion() {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchFullScreenVideoAd] [playCompletion]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    // 视频播放完成的回调
                    if (baiduFullScreenVideoAd!=null){
                        baiduFullScreenVideoAd.onVideoPlayCompletion();
                    }
                }
            }, true);
            // The SDK ad is set on the wrapper before load(), so the wrapper already holds the ad
            // and its position by the time any listener event reaches it.
            baiduFullScreenVideoAd.setBDFullScreenAd(fullScreenVideoAd, adPosItem);
            fullScreenVideoAd.load();
        } catch (Throwable e) {
            // Exceptions, including those thrown when no Activity can be found, are reported to
            // callback with code -1.
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(-1, "baiduad_fetchFullScreenVideoAd 异常", adPosItem);
            }
        }
    }

    /**
     * Loads an express interstitial ad. Unlike the other fetches, this path does not consult
     * AdLoadLimitUtil, and a null Activity returns without calling the callback.
     */
    @Override
    public void fetchInterstitialFullAd(final Activity context,final AdInfoBean.AdPosItem adPosItem, final INativeAdCallback callback) {
        if (context == null) {
            return;
        }
        final Activity activity = context;
        try {
            // The fetch is logged before the SDK object is created, so a fetch that later throws
            // still appears in the log.
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem,
                    "ad_fetch", LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);
            // The SDK object is built on the application context, so it does not hold on to the
            // Activity.
            final ExpressInterstitialAd expressInterstitialAd =
                    new ExpressInterstitialAd(activity.getApplicationContext(), adPosItem.getAdnCodeId());
            expressInterstitialAd.setLoadListener(new ExpressInterstitialListener() {
                // This field is per listener and starts as null. It is set only in
                // onAdCacheSuccess, and only when callback is non-null. Until then, exposure,
                // click, close and exposure-failure events find it null and are dropped.
                private BaiduInterstitialAd mBaiduInterstitialAd;

                @Override
                public void onLpClosed() {
                }

                @Override
                public void onAdCacheSuccess() {
                    // 广告缓存成功时回调
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                mBaiduInterstitialAd = new BaiduInterstitialAd(expressInterstitialAd,adPosItem);
                                callback.onFetchSucc(mBaiduInterstitialAd);
                            }
                        }
                    });
                }

                @Override
                public void onAdCacheFailed() {
                    // 广告缓存失败时回调
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: if caching fails before onAdCacheSuccess, the wrapper is
                            // null and callback gets onFetchFail(-1). If the wrapper already
                            // exists, only adFail is called on it.
                            if (mBaiduInterstitialAd!=null){
                                mBaiduInterstitialAd.adFail();
                            } else if (callback != null) {
                                callback.onFetchFail(-1, "baiduInterstitial 缓存失败", adPosItem);
                            }
                        }
                    });
                }

                @Override
                public void onADLoaded() {
                }

                // Exposure, click and close call the wrapper directly without runOnMainThread, so
                // they run on whatever thread the SDK uses for them.
                @Override
                public void onADExposed() {
                    // 广告曝光成功时回调
                    if (mBaiduInterstitialAd!=null){
                        mBaiduInterstitialAd.adExposure();
                    }
                }

                @Override
                public void onADExposureFailed() {
                    // 广告曝光失败时回调
                    if (mBaiduInterstitialAd!=null){
                        mBaiduInterstitialAd.adFail();
                    }
                }

                @Override
                public void onAdClick() {
                    // 广告被点击时回调
                    if (mBaiduInterstitialAd!=null){
                        mBaiduInterstitialAd.adClick();
                    }
                }

                @Override
                public void onAdClose() {
                    // 广告被关闭时回调
                    if (mBaiduInterstitialAd!=null){
                        mBaiduInterstitialAd.adClose();
                    }
                }

                @Override
                public void onAdFailed(final int errorCode, final String message) {
                    // 广告加载失败时回调
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both the fetch callback and, if one exists, the wrapper are told
                            // about the failure, so each can clean up on its own.
                            if (callback != null) {
                                callback.onFetchFail(errorCode, message, adPosItem);
                            }
                            if (mBaiduInterstitialAd!=null){
                                mBaiduInterstitialAd.adFail();
                            }
                        }
                    });
                }

                @Override
                public void onNoAd(final int errorCode, final String message) {
                    // 无广告填充时回调
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // No fill is handled the same way as a load error, using the SDK's
                                // own code and message.
                                callback.onFetchFail(errorCode, message, adPosItem);
                            }
                            if (mBaiduInterstitialAd!=null){
                                mBaiduInterstitialAd.adFail();
                            }
                        }
                    });
                }
            });
            // load() only starts the request, and results arrive through the listener above. A
            // thrown exception is only printed, and callback receives nothing.
            expressInterstitialAd.load();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests feed ads and delivers each usable response as a BaiduNativeAd. Every callback goes
     * through a thread check: it is called directly when mainThread() is true, and otherwise
     * posted through mHandler.
     */
    @Override
    public void fetchNativeAd(final Context context, final AdInfoBean.AdPosItem adPosItem, final INativeAdCallback callback) {
        try {
            boolean isLimitLoad = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(1, adPosItem);
            if (isLimitLoad){
                if (callback != null) {
                    if (mainThread()) {
                        // The limit failure passes null as the position, unlike onNativeFail and
                        // onNoAd below, which pass adPosItem.
                        callback.onFetchFail(-1, "baiduNativeAd_拉取次数超限",null);
                    }else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFetchFail(-1, "baiduNativeAd_拉取次数超限",null);
                            }
                        });
                    }
                }
                return;
            }
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem,
                    "ad_fetch", LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);
            // 使用ApplicationContext创建
            BaiduNativeManager baiduNativeManager = new BaiduNativeManager(context.getApplicationContext(), adPosItem.getAdnCodeId());

            // The request parameters set only a download confirmation policy. The value is passed
            // to the SDK as is.
            baiduNativeManager.loadFeedAd(new RequestParameters.Builder().downloadAppConfirmPolicy(3).build(), new BaiduNativeManager.FeedAdListener() {
                @Override
                public void onNativeLoad(List<NativeResponse> list) {
                    // Each available response is delivered as its own onFetchSucc, so one load can
                    // call back several times. A non-empty list in which no response is available
                    // posts a failure.
                    if (list != null && list.size() != 0) {
                        boolean hasAvailable = false;
                        for (NativeResponse feedAdResponse : list) {
                            // Availability is checked against the original context, not the
                            // application context used to build the manager. Example: for three
                            // responses where only the second is available, one onFetchSucc is
                            // posted and no failure. If none are available, a single postFailed
                            // runs after the loop.
                            if (feedAdResponse.isAdAvailable(context)) {
                                hasAvailable = true;
                                postSuccess(new BaiduNativeAd(feedAdResponse, adPosItem));
                            }
                        }
                        if (!hasAvailable) {
                            postFailed();
                        }
                    } else {
                        postFailed();
                    }
                }

                @Override
                public void onNativeFail(final int i, final String s, NativeResponse nativeResponse) {
                    if (callback != null) {
                        if (mainThread()) {
                            callback.onFetchFail(i, s, adPosItem);
                        }else {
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
                public void onNoAd(final int i, final String s, NativeResponse nativeResponse) {
                    if (callback != null) {
                        if (mainThread()) {
                            callback.onFetchFail(i, s, adPosItem);
                        }else {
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
                public void onLpClosed() {

                }

                // Shared by the empty-list and nothing-available cases. It uses code -1 and a null
                // position, matching the limit failure.
                private void postFailed() {
                    if (callback != null) {
                        if (mainThread()) {
                            callback.onFetchFail(-1, "baiduAd == null", null);
                        }else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFetchFail(-1, "baiduAd == null", null);
                                }
                            });
                        }
                    }
                }

                // Each call wraps one response, so a single load can call callback.onFetchSucc
                // several times. Callers must be able to accept more than one ad per request.
                private void postSuccess(final CachedNativeAd cachedNativeAd) {
                    if (callback != null) {
                        if (mainThread()) {
                            callback.onFetchSucc(cachedNativeAd);
                        }else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFetchSucc(cachedNativeAd);
                                }
                            });
                        }
                    }
                }

                // Video download progress is ignored for native ads. Readiness is judged only by
                // isAdAvailable.
                @Override
                public void onVideoDownloadSuccess() {
                }

                @Override
                public void onVideoDownloadFailed() {
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            // The exception path also uses the thread check and a null position, so every failure
            // from this method reaches callback the same way.
            if (callback != null) {
                if (mainThread()) {
                    callback.onFetchFail(-1, "baiduad_fetchNativeAd 异常", null);
                }else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFetchFail(-1, "baiduad_fetchNativeAd 异常", null);
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads a reward video into the caller's wrapper. Load success and load failure go to
     * callback, while display events, download failure and completion go to the wrapper.
     */
    @Override
    public void fetchRewardVideoAd(Activity context, @NonNull final BaiduRewardVideoAd baiduRewardVideoAd, final AdInfoBean.AdPosItem adPosItem, boolean cache, final IVideoAdCallback callback) {
        try {
            // The same fallback as the full-screen path applies: an unusable Activity is replaced
            // by the top of ActivityTracker's stack.
            if (context ==null || context.isFinishing() || context.isDestroyed()){
                context = ActivityTracker.getActivityStack().peek();
            }
            boolean isLimitLoad = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(1, adPosItem);
            Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchRewardVideoAd] [loading] "+isLimitLoad+", adnCodeId: "+adPosItem.getAdnCodeId());
            if (isLimitLoad){
                if (callback != null) {
                    callback.onFailed(-1, "baidu_reward_video拉取次数超限",adPosItem);
                }
                return;
            }
            RewardVideoAd rewardVideoAd = new RewardVideoAd(context, adPosItem.getAdnCodeId(), new RewardVideoAd.RewardVideoAdListener() {
                // Makes sure playCompletion and onRewardVerify together report
                // onVideoPlayCompletion at most once per showing. Example: playCompletion and then
                // onRewardVerify gives exactly one report. After onAdClose resets the flag, the
                // next showing can report again.
                private boolean isVideoRewarded=false;
                @Override
                public void onAdLoaded() {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchRewardVideoAd] [onAdLoaded]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    if (callback!=null){
                        // The wrapper, not the SDK object, is handed to the caller as the loaded
                        // ad.
                        callback.onFetchSuccess(baiduRewardVideoAd);
                    }
                }

                @Override
                public void onVideoDownloadSuccess() {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchRewardVideoAd] [onVideoDownloadSuccess] ");
                }

                @Override
                public void onVideoDownloadFailed() {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchRewardVideoAd] [onVideoDownloadFailed] ");
                    // Download failure goes to the wrapper, while onAdFailed below goes to
                    // callback. This is the reverse of the full-screen path, where load failure
                    // goes to the wrapper.
                    baiduRewardVideoAd.onFailed(-1, "百度视频缓存失败", adPosItem);
                }

                @Override
                public void playCompletion() {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchRewardVideoAd] [playCompletion] ");
                    // 视频播放完成的回调，只上报一次完成
                    if (!isVideoRewarded){
                        baiduRewardVideoAd.onVideoPlayCompletion();
                        isVideoRewarded=true;
                    }
                }


                @Override
                public void onAdShow() {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchRewardVideoAd] [onAdShow]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    // The wrapper is called without a null check, because it is a @NonNull
                    // parameter that setBDRewardAd also relies on.
                    baiduRewardVideoAd.onVideoShow();
                    // 广告展示的回调
                }

                @Override
                public void onAdClick() {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchRewardVideoAd] [onAdClick]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    // 广告被点击
                    baiduRewardVideoAd.onVideoClick();
                }

                @Override
                public void onAdClose(float playScale) {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchRewardVideoAd] [onAdClose]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    // The close is forwarded first, and the flag is reset afterwards for the next
                    // showing.
                    baiduRewardVideoAd.onVideoClose();
                    // 广告关闭的回调，重置奖励状态
                    isVideoRewarded=false;
                }

                @Override
                public void onAdFailed(String reason) {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchRewardVideoAd] [onAdFailed] "+reason+" , adnCodeId: "+adPosItem.getAdnCodeId());
                    // 广告失败的回调
                    if (callback!=null){
                        // The SDK reason is given a fixed prefix, so callers see a different
                        // message than the SDK produced.
                        callback.onFailed(-1, "onAdFailed："+reason, adPosItem);
                    }
                }

                @Override
                public void onAdSkip(float playScale) {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchRewardVideoAd] [onAdSkip]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    // 用户点击了跳过广告
                    baiduRewardVideoAd.onAdSkip();
                }

                // The rewardVerify argument is not read. Any call counts as completion unless the
                // flag is already set.
                @Override
                public void onRewardVerify(boolean rewardVerify) {
                    Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchRewardVideoAd] [onRewardVerify]  , adnCodeId: "+adPosItem.getAdnCodeId());
                    // 激励效果回调
                    if (!isVideoRewarded){
                        baiduRewardVideoAd.onVideoPlayCompletion();
                        isVideoRewarded=true;
                    }
                }
            });
            // Set before load() so that events reaching the wrapper find the SDK ad and position
            // already in place.
            baiduRewardVideoAd.setBDRewardAd(rewardVideoAd, adPosItem);
            rewardVideoAd.load();
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(-1, "baiduad_fetchRewardVideoAd 异常", adPosItem);
            }
        }
    }

    /**
     * Only loads the splash ad. Display is left to the BKBaiduSplashAd wrapper, which receives the
     * SDK object before load() is called. Load results go to callback, and show, click and close
     * go to the wrapper.
     */
    @Override
    public void fetchSplashAd(Context context, @NonNull final BKBaiduSplashAd bkBaiduSplashAd, final AdInfoBean.AdPosItem adPosItem, final IFetchSplashAdCallback callback) {
        // 检测广告加载是否过于频繁
        boolean isLimitLoad = AdLoadLimitUtil.getInstance().checkAdLoadLimitState(1, adPosItem);
        Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchSplashAd] [loading] "+isLimitLoad+", adnCodeId: "+adPosItem.getAdnCodeId());
        // A refused request gets onFetchSplashAdFail with code -1, and no SDK object is built.
        if (isLimitLoad){
            if (callback != null) {
                callback.onFetchSplashAdFail(-1, "baiduSplash_拉取次数超限", adPosItem);
            }
            return;
        }
        // 构造广告请求参数
        RequestParameters.Builder builder = new RequestParameters.Builder();
        // Same extras as attachSplashView. Keep the two in step.
        builder.addExtra("timeout", "3000")
                .addExtra("displayDownloadInfo", "true")
                .addExtra("use_dialog_frame", "false");
        // 创建开屏广告实例
        final SplashAd splashAd = new SplashAd(AdSdkInitializer.getInstance().getApplication(),
                adPosItem.getAdnCodeId(), builder.build(), // 百度投放广告位ID
                new SplashInteractionListener() {
                    @Override
                    public void onADLoaded() {
                        // 广告素材加载成功
                        if (callback != null) {
                            // The wrapper is handed to the caller once material has loaded. It can
                            // be shown later, because load() does not display anything.
                            callback.onFetchSplashAdSuccess(bkBaiduSplashAd);
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        // 广告已关闭
                        bkBaiduSplashAd.splashAdClose();
                        String logInfo = "splash_ad baidu开屏广告关闭 adCodeId:" + adPosItem.getAdnCodeId();
                    }

                    @Override
                    public void onAdPresent() {
                        // 广告素材开始展示
                        Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchSplashAd] [success] ");
                        // Exposure is recorded by the wrapper. The second Trace line logs it under
                        // a separate tag together with the code ID.
                        bkBaiduSplashAd.splashAdExposure();
                        Trace.d("ad_ad", "splash_ad baidu开屏广告曝光 adCodeId:" + adPosItem.getAdnCodeId());
                    }

                    @Override
                    public void onAdClick() {
                        // 广告被点击
                        bkBaiduSplashAd.splashAdClick();
                        String logInfo = "splash_ad baidu开屏广告点击 adCodeId:" + adPosItem.getAdnCodeId();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        // 广告加载失败
                        Trace.d("ad_ad_lm", "【BKBaiDuAdImpl】[fetchSplashAd] [error] "+reason);
                        if (callback != null) {
                            // Load failure goes to callback with code -1. The wrapper is not told,
                            // because it has not yet been handed out at this point.
                            callback.onFetchSplashAdFail(-1, reason, adPosItem);
                        }
                    }

                    @Override
                    public void onAdCacheSuccess() {
                    }

                    @Override
                    public void onAdCacheFailed() {
                        // 广告素材缓存失败，按关闭处理
                        bkBaiduSplashAd.splashAdClose();
                    }

                    @Override
                    public void onAdSkip() {
                    }

                    @Override
                    public void onAdExposed() {
                    }

                    @Override
                    public void onLpClosed() {
                    }
                });
        // The SDK ad and position are stored in the wrapper before load(), so the wrapper holds
        // everything it needs to show the ad once onADLoaded hands it to the caller.
        bkBaiduSplashAd.setBDSplashAd(splashAd, adPosItem);
        // load() fetches without showing. Showing is started later through the wrapper, which
        // holds the SDK ad set just above.
        splashAd.load();
    }
}
