/*
 * Keeps one IBKAd implementation per advertiser id in the static mAdImplList and sends each ad
 * request to the implementation whose id matches the ad slot's advertiser id. Platforms are
 * started either in initAdSdk, which runs only in the main process, or lazily. Every public fetch
 * or attach method first looks the id up. When the slot is empty it calls retryAdSDKInit, whose
 * callback either continues to the matching Internal method with the new instance or turns the
 * miss into the caller's failure callback. Most init methods fill the map only after a reported
 * success, so a platform that failed is tried again on its next request. The Internal methods
 * catch any Throwable from the platform call and report it through the caller's callback, and
 * onAppExit lets each stored instance release its resources.
 */
package com.welvodor.overseas.ad;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.welvodor.overseas.ad.callback.IDrawFeedAdCallback;
import com.welvodor.overseas.ad.callback.IFetchSplashAdCallback;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.callback.IVideoAdCallback;
import com.welvodor.overseas.ad.impl.bd.BKBaiDuAdImpl;
import com.welvodor.overseas.ad.impl.bd.BKBaiduSplashAd;
import com.welvodor.overseas.ad.impl.bd.BaiduFullScreenVideoAd;
import com.welvodor.overseas.ad.impl.bd.BaiduRewardVideoAd;
import com.welvodor.overseas.ad.impl.brad.BKBrAdImpl;
import com.welvodor.overseas.ad.impl.csj.BKCsjAdImpl;
import com.welvodor.overseas.ad.impl.flad.BKFlAdImpl;
import com.welvodor.overseas.ad.impl.flad.FlRewardVideoAd;
import com.welvodor.overseas.ad.impl.flad.FlSplashCacheAd;
import com.welvodor.overseas.ad.impl.gdt.BKGdtAdImpl;
import com.welvodor.overseas.ad.impl.gdt.GDTRewardVideoAd;
import com.welvodor.overseas.ad.impl.gdt.GDTSplashCacheAd;
import com.welvodor.overseas.ad.impl.jdad.BKJDADImpl;
import com.welvodor.overseas.ad.impl.jdad.JDSplashCacheAd;
import com.welvodor.overseas.ad.impl.ks.BKKsAdImpl;
import com.welvodor.overseas.ad.impl.lxad.BKLENOVOAdImpl;
import com.welvodor.overseas.ad.impl.lxad.LenovoRewardVideoAd;
import com.welvodor.overseas.ad.impl.lxad.LenovoSplashCacheAd;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.ProcessUtil;
import com.welvodor.overseas.AdSdkInitializer;

import java.util.HashMap;

import jianshu.foundation.util.SettingsPrefs;

public class AdWrapper {

    /**
     * Registry of started platform instances, keyed by advertiser id (1, 4, 8, 32, 64, 256 and
     * 1024 appear below, plus 2048). It is static and shared by every caller. An id missing from
     * it is what makes the fetch methods fall back to retryAdSDKInit.
     */
    public static SparseArray<IBKAd> mAdImplList = new SparseArray<>();

    public boolean isConfigSuccess = false;

    private AdWrapper() {
    }

    /**
     * Result of a lazy init requested through retryAdSDKInit. onInitSuccess hands over the
     * instance just stored, and onInitFail carries no reason.
     */
    public interface AdSdkInitCallback {
        void onInitSuccess(IBKAd ad);

        void onInitFail();
    }

    /**
     * Initialization-on-demand holder. The singleton is created when getInstance first touches
     * this class, and the JVM's class-initialization locking makes that creation happen once even
     * across threads.
     */
    private static final class SAdWrapperHolder {
        static final AdWrapper sAdWrapper = new AdWrapper();
    }

    public static AdWrapper getInstance() {
        return SAdWrapperHolder.sAdWrapper;
    }

    /**
     * 判断是否尚未同意隐私政策，未同意时不能初始化需要权限的广告 sdk
     *
     * @return true：未同意隐私政策   false：已同意隐私政策
     */
    private boolean shouldRequestPermission() {
        // Returns true unless the stored consent flag reads true. While it is true, the gdt, csj,
        // ks and baidu init paths return before creating anything.
        return !SettingsPrefs.getBoolean4("is_agree_privacy_policy");
    }

    //广告 sdk 只在主进程初始化
    public void initAdSdk() {
        // Other processes skip this and leave the map empty until their first request triggers a
        // lazy init. All three platforms get a null callback, so their outcome here is only
        // logged.
        if (ProcessUtil.mainProcess(AdSdkInitializer.getInstance().getApplication())) {
            initCsjAdSdk(null);
            initGdtAdSdk(null);
            initKsAdSdk(null);
        }
    }

    private void initGdtAdSdk(AdSdkInitCallback callback) {
        // When consent is missing, this returns without touching callback. A caller waiting
        // through retryAdSDKInit then receives neither success nor failure.
        if (shouldRequestPermission()) {
            Trace.d("ad_ad_lm", "权限未打开，不能初始化GDT sdk");
            return;
        }
        Trace.d("ad_ad_lm", "gdt init start");
        IBKAd bkAd = mAdImplList.get(8);
        // An instance already stored for id 8 makes this method a no-op, and callback is not
        // invoked in that case either.
        if (bkAd == null) {
            BKGdtAdImpl bkGdtAd = new BKGdtAdImpl();
            // This init reports through a listener rather than a return value, so slot 8 is filled
            // only inside onInitSuccess, which may run after this method has returned.
            bkGdtAd.init(AdSdkInitializer.getInstance().getApplication(), "YOUR_GDT_APP_ID", new IBKAd.InitCallBack() {
                @Override
                public void onInitSuccess() {
                    Trace.d("ad_ad_lm", "gdt init success");
                    // The slot is filled before callback runs, so a fetch continued from
                    // onInitSuccess and any later getAdInstance(8) both find the instance.
                    mAdImplList.put(8, bkGdtAd);

                    if (callback != null) {
                        callback.onInitSuccess(bkGdtAd);
                    }
                }

                @Override
                public void onInitFail(int code, String msg) {
                    Trace.d("ad_ad_lm", "gdt init fail");
                    if (callback != null) {
                        callback.onInitFail();
                    }
                }
            });
        }
    }

    private void initCsjAdSdk(AdSdkInitCallback callback) {
        if (shouldRequestPermission()) {
            Trace.d("ad_ad_lm", "权限未打开，不能初始穿山甲 sdk");
            return;
        }
        Trace.d("ad_ad_lm", "csj init start");
        IBKAd bkAd = mAdImplList.get(4);
        if (bkAd == null) {
            BKCsjAdImpl bkCsjAd = new BKCsjAdImpl();
            // csj init returns its outcome synchronously. On false, slot 4 stays empty and the
            // next retryAdSDKInit for id 4 tries again with a new instance.
            boolean isInitDone = bkCsjAd.init(AdSdkInitializer.getInstance().getApplication(), "YOUR_CSJ_APP_ID");
            if (isInitDone) {
                mAdImplList.put(4, bkCsjAd);
                if (callback != null) {
                    // The success and failure traces sit inside the null checks, so the startup
                    // call from initAdSdk, which passes null, logs neither.
                    Trace.d("ad_ad_lm", "csj init success");
                    callback.onInitSuccess(bkCsjAd);
                }
            } else {
                if (callback != null) {
                    Trace.d("ad_ad_lm", "csj init fail");
                    callback.onInitFail();
                }
            }
        }
    }


    private void initKsAdSdk(AdSdkInitCallback callback) {
        if (shouldRequestPermission()) {
            Trace.d("ad_ad_lm", "权限未打开，不能初始快手 sdk");
            return;
        }
        Trace.d("ad_ad_lm", "ks init start");
        IBKAd bkAd = mAdImplList.get(2048);
        if (bkAd == null) {
            BKKsAdImpl bkKsAd = new BKKsAdImpl();
            // Same synchronous pattern as csj, keyed at 2048, except that the outcome is traced
            // whether or not a callback was given.
            boolean isInitDone = bkKsAd.init(AdSdkInitializer.getInstance().getApplication(), "YOUR_KS_APP_ID");
            if (isInitDone) {
                Trace.d("ad_ad_lm", "ks init success");
                mAdImplList.put(2048, bkKsAd);
                if (callback != null) {
                    callback.onInitSuccess(bkKsAd);
                }
            } else {
                Trace.d("ad_ad_lm", "ks init fail");
                if (callback != null) {
                    callback.onInitFail();
                }
            }
        }
    }

    /**
     * Gated only on slot 64 being empty; the consent flag is not read on this path.
     */
    private void initBrAdSdk(AdSdkInitCallback callback) {
        IBKAd bkAd = mAdImplList.get(64);
        if (bkAd == null) {
            // startTime is captured before init so the success listener can trace elapsed
            // milliseconds. For example, a start at 1000 and success at 1350 logs costTime:350.
            long startTime = System.currentTimeMillis();
            BKBrAdImpl bkBrAd = new BKBrAdImpl();
            bkBrAd.init(AdSdkInitializer.getInstance().getApplication(), "YOUR_BR_APP_ID", new IBKAd.InitCallBack() {
                @Override
                public void onInitSuccess() {
                    // The slot is filled before the callback, so the continued fetch and later
                    // lookups of id 64 see the instance.
                    mAdImplList.put(64, bkBrAd);

                    long endTime = System.currentTimeMillis();
                    Trace.d("ad_ad", "splash_ad initBrAdSdk : costTime:" + (endTime - startTime));
                    if (callback != null) {
                        callback.onInitSuccess(bkBrAd);
                    }
                    Trace.d("ad_ad", "BRADSDK初始化完成，开始请求广告:" + (endTime - startTime));
                }

                @Override
                public void onInitFail(int code, String msg) {
                    if (callback != null) {
                        callback.onInitFail();
                    }
                }
            });
        }
    }

    /**
     * 程序退出的时候 回收广告相关内容
     */
    public void onAppExit() {
        // Walks by index with valueAt because the SparseArray keys are sparse advertiser ids, not
        // positions.
        for (int i = 0; i < mAdImplList.size(); i++) {
            IBKAd bkAd = mAdImplList.valueAt(i);
            if (bkAd != null) {
                bkAd.onAppExit();
            }
        }
    }

    /**
     * Returns null for any id that no init has stored. The public methods use that null as the
     * signal to call retryAdSDKInit.
     */
    private IBKAd getAdInstance(int advertiserId) {
        return mAdImplList.get(advertiserId);
    }

    /**
     * 重试初始化对应广告平台的 sdk
     */
    public void retryAdSDKInit(int advertiserId, AdSdkInitCallback callback) {
        // Id 0 is rejected up front with a failure callback, before any tracing or dispatch.
        if (advertiserId == 0) {
            if (callback != null) {
                callback.onInitFail();
            }
            return;
        }
        Trace.d("ad_ad_lm", "[retryAdSDKInit] platform: " + advertiserId);
        // Ids missing from this switch reach the default branch, which reports failure to
        // callback.
        switch (advertiserId) {
            case 8:
                initGdtAdSdk(callback);
                break;
            case 4:
                initCsjAdSdk(callback);
                break;
            // Ids 1, 64, 256, 32 and 1024 are started only through this switch (1024 also through
            // forceInitJDAdSDK). initAdSdk covers 4, 8 and 2048 alone.
            case 1:
                initBaiduAdSdk(callback);
                break;
            case 2048:
                initKsAdSdk(callback);
                break;
            case 64:
                initBrAdSdk(callback);
                break;
            case 256:
                initLENOVOAdSDK(callback);
                break;
            case 32:
                initAdFengLanSDK(callback);
                break;
            case 1024:
                initJDAdSDK(callback);
                break;
            default:
                if (callback != null) {
                    callback.onInitFail();
                }
                break;
        }
    }

    private void initBaiduAdSdk(AdSdkInitCallback callback) {
        if (shouldRequestPermission()) {
            Trace.d("ad_ad_lm", "权限未打开，不能初始化百度 sdk");
            return;
        }
        // Mirrors the csj flow keyed at 1: a synchronous boolean init, with slot 1 filled only on
        // true and left empty on false for a later retry.
        Trace.d("ad_ad_lm", "bd init start YOUR_BAIDU_APP_ID");
        IBKAd bkAd = mAdImplList.get(1);
        if (bkAd == null) {
            BKBaiDuAdImpl bkBaiduAd = new BKBaiDuAdImpl();
            boolean isInitDone = bkBaiduAd.init(AdSdkInitializer.getInstance().getApplication(), "YOUR_BAIDU_APP_ID");
            if (isInitDone) {
                Trace.d("ad_ad_lm", "bd init start");
                mAdImplList.put(1, bkBaiduAd);
                if (callback != null) {
                    callback.onInitSuccess(bkBaiduAd);
                }
            } else {
                Trace.d("ad_ad_lm", "bd init fail");
                if (callback != null) {
                    callback.onInitFail();
                }
            }
        }
    }

    private void initLENOVOAdSDK(AdSdkInitCallback callback) {
        IBKAd bkAd = mAdImplList.get(256);
        if (bkAd == null) {
            BKLENOVOAdImpl bklenovoAd = new BKLENOVOAdImpl();
            bklenovoAd.init(AdSdkInitializer.getInstance().getApplication(), "YOUR_LENOVO_APP_ID");
            // The result of init is ignored here. The slot is filled and success is reported at
            // once, even if init did not succeed.
            mAdImplList.put(256, bklenovoAd);

            if (callback != null) {
                callback.onInitSuccess(bklenovoAd);
            }
        } else {
            // If an instance is already stored for 256, this reports failure rather than handing
            // that instance back.
            if (callback != null) {
                callback.onInitFail();
            }
        }
    }

    private void initAdFengLanSDK(AdSdkInitCallback callback) {
        IBKAd bkAd = mAdImplList.get(32);
        if (bkAd == null) {
            BKFlAdImpl adImpl = new BKFlAdImpl();
            // A false init result reports failure and leaves slot 32 empty, so the next request
            // for id 32 builds a new instance and tries again.
            if (!adImpl.init(AdSdkInitializer.getInstance().getApplication(), "YOUR_FL_APP_ID")) {
                if (callback != null) {
                    callback.onInitFail();
                }
                return;
            }
            mAdImplList.put(32, adImpl);
            if (callback != null) {
                callback.onInitSuccess(adImpl);
            }
        } else {
            // An existing slot-32 entry is reported as failure, not returned. Callers normally
            // reach this method only after getAdInstance found the slot empty.
            if (callback != null) {
                callback.onInitFail();
            }
        }
    }

    private void initJDAdSDK(AdSdkInitCallback callback) {
        IBKAd bkAd = mAdImplList.get(1024);
        if (bkAd == null) {
            BKJDADImpl bkjdadImpl = new BKJDADImpl();
            // Same pattern as initAdFengLanSDK keyed at 1024: a false init keeps the slot empty,
            // and an already stored instance yields onInitFail.
            if (!bkjdadImpl.init(AdSdkInitializer.getInstance().getApplication(), "YOUR_JD_APP_ID")) {
                if (callback != null) {
                    callback.onInitFail();
                }
                return;
            }
            mAdImplList.put(1024, bkjdadImpl);
            if (callback != null) {
                callback.onInitSuccess(bkjdadImpl);
            }
        } else {
            if (callback != null) {
                callback.onInitFail();
            }
        }
    }

    public void forceInitJDAdSDK() {
        // Replaces slot 1024 with a new instance whatever init returns and whatever was stored
        // before. No callback is told; initJDAdSDK is the path that reports an outcome.
        BKJDADImpl bkjdadImpl = new BKJDADImpl();
        bkjdadImpl.init(AdSdkInitializer.getInstance().getApplication(), "YOUR_JD_APP_ID");
        mAdImplList.put(1024, bkjdadImpl);
    }

    /**
     * 获取原生广告
     */
    public void fetchNativeAd(final Context context, final AdInfoBean.AdPosItem adPosItem, final INativeAdCallback callback) {
        // Checks run in the order context, ad slot, then ad type 2. Each failure goes both to the
        // callback and to adFetchActionLog, and the null-slot case passes null as the slot to
        // both.
        if (context == null) {
            if (callback != null) {
                callback.onFetchFail(-1, "context == null", adPosItem);
            }
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch_fail", null, "-1", "context == null");
            return;
        }

        if (adPosItem == null) {
            if (callback != null) {
                callback.onFetchFail(-1, "adPosItem == null", null);
            }
            LogInfoHelper.getInstance().adFetchActionLog(null, "ad_fetch_fail", null, "-1", "adPosItem == null");
            return;
        }

        if (adPosItem.getAdType() == 2) {
            IBKAd bkAd = getAdInstance(adPosItem.getAdvertiserId());
            // A missing instance triggers a lazy init, and the fetch continues from the init
            // callback. For gdt and br that continuation may come after this method has returned.
            if (bkAd == null) {
                retryAdSDKInit(adPosItem.getAdvertiserId(), new AdSdkInitCallback() {
                    @Override
                    public void onInitSuccess(IBKAd ad) {
                        fetchNativeAdInternal(context, adPosItem, callback, ad);
                    }

                    @Override
                    public void onInitFail() {
                        if (callback != null) {
                            callback.onFetchFail(-1, "AD_SDK_NOT_INIT_FINISH_ADVERTISER_ID_" + adPosItem.getAdvertiserId(), adPosItem);
                        }
                        // The log records the reason as a missing instance, while the callback
                        // message names the advertiser id, for example
                        // AD_SDK_NOT_INIT_FINISH_ADVERTISER_ID_8.
                        LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch_fail", null, "-1", "bkAd == null");
                    }
                });
            } else {
                fetchNativeAdInternal(context, adPosItem, callback, bkAd);
            }
        } else {
            if (callback != null) {
                callback.onFetchFail(-1, "posItem.adType != AdConstant.Type.NATIVE", adPosItem);
            }
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch_fail", null, "-1", "posItem.adType != AdConstant.Type.NATIVE");
        }
    }

    public void fetchInterstitialFullAd(final Activity activity, final AdInfoBean.AdPosItem posItem, final INativeAdCallback callback) {
        // Activity, slot and ad type 4 are checked together, so all three failures share one
        // message. Unlike fetchNativeAd, nothing is written to adFetchActionLog.
        if (activity == null || posItem == null || posItem.getAdType() != 4) {
            if (callback != null) {
                callback.onFetchFail(-1, "fetchInterstitialFullAd adPosItem == null", posItem);
            }
            return;
        }

        IBKAd bkAd = getAdInstance(posItem.getAdvertiserId());
        if (bkAd == null) {
            retryAdSDKInit(posItem.getAdvertiserId(), new AdSdkInitCallback() {
                @Override
                public void onInitSuccess(IBKAd ad) {
                    fetchInterstitialFullAdInternal(activity, posItem, callback, ad);
                }

                @Override
                public void onInitFail() {
                    if (callback != null) {
                        callback.onFetchFail(-1, "AD_SDK_NOT_INIT_FINISH_ADVERTISER_ID_" + posItem.getAdvertiserId(), posItem);
                    }
                }
            });
        } else {
            fetchInterstitialFullAdInternal(activity, posItem, callback, bkAd);
        }
    }

    /**
     * 获取Draw广告
     */
    public void attachDrawFeedAd(final Activity context, final AdInfoBean.AdPosItem posItem, final IDrawFeedAdCallback callback) {
        Trace.d("ad_ad_lm", "[fetchDrawFeedAd] 开始加载draw广告");
        // Draw slots must have ad type 10. A null context, a null slot and a wrong type all report
        // the same message, and only the wrong-type case traces the actual type.
        if (context == null || posItem == null || posItem.getAdType() != 10) {
            if (callback != null) {
                callback.onFetchFail(-1, "posItem == null");
            }
            if (posItem != null) {
                Trace.d("ad_ad_lm", "[fetchDrawFeedAd] 不是draw类型的广告: " + posItem.getAdType());
            }
            return;
        }

        IBKAd bkAd = getAdInstance(posItem.getAdvertiserId());
        if (bkAd == null) {
            retryAdSDKInit(posItem.getAdvertiserId(), new AdSdkInitCallback() {
                @Override
                public void onInitSuccess(IBKAd ad) {
                    attachDrawFeedAdInternal(context, posItem, callback, ad);
                }

                @Override
                public void onInitFail() {
                    if (callback != null) {
                        callback.onFetchFail(-1, "AD_SDK_NOT_INIT_FINISH_ADVERTISER_ID_" + posItem.getAdvertiserId());
                    }
                }
            });
        } else {
            attachDrawFeedAdInternal(context, posItem, callback, bkAd);
        }
    }

    /**
     * 显示开屏广告，开屏广告的拉取请参照 fetchSplashAd()
     *
     * @param activity 上下文
     * @param posItem  广告位
     * @param parent   广告的容器
     * @param callback 开屏广告回调
     */
    public void attachSplashView(final Activity activity, final AdInfoBean.AdPosItem posItem, final ViewGroup parent, final ISplashAdCallback callback) {
        // Every failure is reported as onAdClose, so the caller treats a missing ad the same as a
        // closed one. No ad type is checked on this path.
        if (activity == null || posItem == null || parent == null) {
            if (callback != null) {
                callback.onAdClose();
            }
            return;
        }

        IBKAd bkAd = getAdInstance(posItem.getAdvertiserId());
        if (bkAd == null) {
            retryAdSDKInit(posItem.getAdvertiserId(), new AdSdkInitCallback() {
                @Override
                public void onInitSuccess(IBKAd ad) {
                    attachSplashViewInternal(activity, posItem, parent, callback, ad);
                }

                @Override
                public void onInitFail() {
                    if (callback != null) {
                        callback.onAdClose();
                    }
                }
            });
        } else {
            attachSplashViewInternal(activity, posItem, parent, callback, bkAd);
        }
    }

    /**
     * 拉取开屏广告
     */
    public void fetchSplashAd(final Activity activity, final AdInfoBean.AdPosItem adPosItem, final ViewGroup parent, final IFetchSplashAdCallback callback) {
        // This trace runs before the null checks; string concatenation renders a null slot as the
        // text null.
        Trace.d("fetchSplashAd : " + adPosItem);
        // A null activity is reported to the callback but, unlike a null slot, not written to
        // adFetchActionLog.
        if (activity == null) {
            if (callback != null) {
                callback.onFetchSplashAdFail(-1, "activity == null", adPosItem);
            }
            return;
        }

        if (adPosItem == null) {
            if (callback != null) {
                callback.onFetchSplashAdFail(-1, "adPosItem == null", null);
            }
            LogInfoHelper.getInstance().adFetchActionLog(null, "ad_fetch_fail", null, "-1", "adPosItem == null");
            return;
        }

        // Only ad type 1 is accepted. The advertiser lookup comes after this check, so a wrong
        // type never triggers a lazy init.
        if (adPosItem.getAdType() != 1) {
            if (callback != null) {
                callback.onFetchSplashAdFail(-1, "posItem.adType != AdConstant.Type.SPLASH", adPosItem);
            }
            return;
        }
        IBKAd bkAd = getAdInstance(adPosItem.getAdvertiserId());
        if (bkAd == null) {
            retryAdSDKInit(adPosItem.getAdvertiserId(), new AdSdkInitCallback() {
                @Override
                public void onInitSuccess(IBKAd ad) {
                    fetchSplashAd(activity, adPosItem, parent, callback, ad);
                }

                @Override
                public void onInitFail() {
                    if (callback != null) {
                        callback.onFetchSplashAdFail(-1, "AD_SDK_NOT_INIT_FINISH_ADVERTISER_ID_" + adPosItem.getAdvertiserId(), adPosItem);
                    }
                }
            });
        } else {
            fetchSplashAd(activity, adPosItem, parent, callback, bkAd);
        }
    }

    public void attachVideoAd(final Activity activity, final AdInfoBean.AdPosItem posItem, final boolean isPlayNow, final IVideoAdCallback callback) {
        // Only the slot is checked here. The activity is passed to the platform as given, and on
        // failure the null slot is passed back to the callback.
        if (posItem == null) {
            if (callback != null) {
                callback.onFailed(-1, "attachVideoAd", posItem);
            }
            return;
        }

        IBKAd bkAd = getAdInstance(posItem.getAdvertiserId());
        if (bkAd == null) {
            retryAdSDKInit(posItem.getAdvertiserId(), new AdSdkInitCallback() {
                @Override
                public void onInitSuccess(IBKAd ad) {
                    attachVideoAdInternal(activity, posItem, isPlayNow, callback, ad);
                }

                @Override
                public void onInitFail() {
                    if (callback != null) {
                        callback.onFailed(-1, "AD_SDK_NOT_INIT_FINISH_ADVERTISER_ID_" + posItem.getAdvertiserId(), posItem);
                    }

                }
            });
        } else {
            attachVideoAdInternal(activity, posItem, isPlayNow, callback, bkAd);
        }
    }

    /**
     * Builds the video request per advertiser id and ad type. The try below wraps every platform
     * call so that a synchronous throw reaches callback.onFailed instead of the caller.
     */
    private void attachVideoAdInternal(Activity activity, AdInfoBean.AdPosItem posItem, boolean isPlayNow, IVideoAdCallback callback, IBKAd bkAd) {
        try {
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("adPos", String.valueOf(posItem.getAdPos()));
            eventParams.put("adCodeId", String.valueOf(posItem.getAdnCodeId()));
            int advertiserId = posItem.getAdvertiserId();
            eventParams.put("advertiserId", String.valueOf(advertiserId));
            // Ad type 6 selects the reward flow. Ids 8, 1, 256 and 32 get a platform-specific ad
            // object built from the slot, and other ids use the overload without one. For example,
            // advertiserId 1 with type 6 gets BaiduRewardVideoAd, and with any other type gets
            // BaiduFullScreenVideoAd.
            if (posItem.getAdType() == 6) {
                if (advertiserId == 8) {
                    bkAd.fetchRewardVideoAd(activity, new GDTRewardVideoAd(posItem), posItem, isPlayNow, callback);
                } else if (advertiserId == 1) {
                    bkAd.fetchRewardVideoAd(activity, new BaiduRewardVideoAd(posItem), posItem, isPlayNow, callback);
                } else if (advertiserId == 256) {
                    bkAd.fetchRewardVideoAd(activity, new LenovoRewardVideoAd(posItem), posItem, isPlayNow, callback);
                } else if (advertiserId == 32) {
                    bkAd.fetchRewardVideoAd(activity, new FlRewardVideoAd(posItem), posItem, isPlayNow, callback);
                } else {
                    bkAd.fetchRewardVideoAd(activity,  posItem, isPlayNow, callback);
                }

            } else {
                // Id 8 takes the reward call with GDTRewardVideoAd even when the type is not 6, so
                // it has no full-screen branch.
                if (advertiserId == 8) {
                    bkAd.fetchRewardVideoAd(activity, new GDTRewardVideoAd(posItem), posItem, isPlayNow, callback);
                } else if (advertiserId == 1) {
                    bkAd.fetchFullScreenVideoAd(activity, new BaiduFullScreenVideoAd(posItem), posItem, isPlayNow, callback);
                } else {
                    bkAd.fetchFullScreenVideoAd(activity,  posItem, isPlayNow, callback);
                }
            }
        } catch (Throwable e) {
            // Only exceptions thrown while the request is being started are caught. They become
            // onFailed with code -1 and the exception message, which may be null.
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(-1, e.getMessage(), posItem);
            }
        }
    }

    private void attachDrawFeedAdInternal(Activity context, AdInfoBean.AdPosItem posItem, IDrawFeedAdCallback callback, IBKAd bkAd) {
        try {
            // The third argument is fixed to false for every draw request routed through here.
            bkAd.fetchDrawFeedAd(context, posItem, false, callback);
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFetchFail(-1, e.getMessage());
            }
        }
    }

    private void attachSplashViewInternal(Activity activity, AdInfoBean.AdPosItem posItem, ViewGroup parent, ISplashAdCallback callback, IBKAd bkAd) {
        try {
            // The platform call runs first. Anything it throws skips the map building below, and
            // the caller gets onAdClose.
            bkAd.attachSplashView(activity, posItem, parent, callback);
            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("adCodeId", posItem.getAdnCodeId());
            eventParams.put("adPos", String.valueOf(posItem.getAdPos()));
            eventParams.put("activityName", activity.getClass().getSimpleName());
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onAdClose();
            }
        }
    }

    private void fetchInterstitialFullAdInternal(Activity activity, AdInfoBean.AdPosItem posItem, INativeAdCallback callback, IBKAd bkAd) {
        try {
            // Any Throwable thrown synchronously, Errors included, becomes onFetchFail with code
            // -1 and the original slot.
            bkAd.fetchInterstitialFullAd(activity, posItem, callback);
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFetchFail(-1, e.getMessage(), posItem);
            }
        }
    }

    private void fetchNativeAdInternal(Context context, AdInfoBean.AdPosItem adPosItem, INativeAdCallback callback, IBKAd bkAd) {
        try {
            // Failures the platform reports later go straight to callback from the platform, not
            // through this catch.
            bkAd.fetchNativeAd(context, adPosItem, callback);

        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFetchFail(-1, e.getMessage(), adPosItem);
            }
        }
    }

    /**
     * Public overload for when the instance is already known. posItem must be non-null, because
     * toString is called before the try block and a null slot would throw to the caller.
     */
    public void fetchSplashAd(Activity activity, AdInfoBean.AdPosItem posItem, ViewGroup parent, final IFetchSplashAdCallback callback, IBKAd bkAd) {
        Trace.d("fetchSplashAd : " + posItem.toString());
        try {
            int advertiserId = posItem.getAdvertiserId();
            // Ids 1, 8, 256 and 1024 wrap the slot in a platform-specific splash object. Id 32
            // also passes the parent container, and ids 4, 2048 and any other id use the plain
            // overload. For example, id 32 calls the five-argument fetchSplashAd with
            // FlSplashCacheAd and parent, while every other id ignores parent.
            if (advertiserId == 1) {
                bkAd.fetchSplashAd(activity, new BKBaiduSplashAd(posItem), posItem, callback);
            } else if (advertiserId == 8) {
                bkAd.fetchSplashAd(activity, new GDTSplashCacheAd(posItem), posItem, callback);
            } else if (advertiserId == 4) {
                bkAd.fetchSplashAd(activity, posItem, callback);
            } else if (advertiserId == 2048) {
                bkAd.fetchSplashAd(activity, posItem, callback);
            } else if (advertiserId == 256) {
                bkAd.fetchSplashAd(activity, new LenovoSplashCacheAd(posItem), posItem, callback);
            } else if (advertiserId == 1024) {
                bkAd.fetchSplashAd(activity, new JDSplashCacheAd(posItem), posItem, callback);
            } else if (advertiserId == 32) {
                bkAd.fetchSplashAd(activity, new FlSplashCacheAd(posItem), parent, posItem, callback);
            } else {
                bkAd.fetchSplashAd(activity, posItem, callback);
            }
        } catch (Throwable e) {
            // A throw from any branch is reported as onFetchSplashAdFail with code -1, so the
            // splash caller gets a result even when the platform call itself fails.
            e.printStackTrace();
            if (callback != null) {
                callback.onFetchSplashAdFail(-1, e.getMessage(), posItem);
            }
        }
    }
}
