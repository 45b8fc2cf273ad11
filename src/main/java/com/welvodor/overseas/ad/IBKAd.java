/*
 * Declares what each ad network implementation provides: SDK initialisation, cleanup on app exit,
 * and fetching native, reward video, full-screen video, splash, interstitial and draw feed ads for
 * a configured ad position. It also attaches a loaded splash to a container. Results come back
 * through the callback passed to each fetch. Only init(Context, String), onAppExit, fetchNativeAd
 * and attachSplashView are abstract. Every other method has an empty default body, so calling one
 * that an implementation does not override returns without invoking its callback.
 */
package com.welvodor.overseas.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welvodor.overseas.ad.callback.IDrawFeedAdCallback;
import com.welvodor.overseas.ad.callback.IFetchSplashAdCallback;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.callback.IVideoAdCallback;
import com.welvodor.overseas.ad.impl.bd.BKBaiduSplashAd;
import com.welvodor.overseas.ad.impl.bd.BaiduFullScreenVideoAd;
import com.welvodor.overseas.ad.impl.bd.BaiduRewardVideoAd;
import com.welvodor.overseas.ad.impl.flad.FlRewardVideoAd;
import com.welvodor.overseas.ad.impl.flad.FlSplashCacheAd;
import com.welvodor.overseas.ad.impl.gdt.GDTRewardVideoAd;
import com.welvodor.overseas.ad.impl.gdt.GDTSplashCacheAd;
import com.welvodor.overseas.ad.impl.jdad.JDSplashCacheAd;
import com.welvodor.overseas.ad.impl.lxad.LenovoInterstitialAd;
import com.welvodor.overseas.ad.impl.lxad.LenovoRewardVideoAd;
import com.welvodor.overseas.ad.impl.lxad.LenovoSplashCacheAd;
import com.welvodor.overseas.ad.model.AdInfoBean;

/**
 * Overloads that differ only by a network-specific ad parameter are chosen at compile time from
 * the argument's static type. A caller must therefore pass the matching concrete class to reach
 * that network's override.
 */
public interface IBKAd {

    /**
     * Asynchronous result of the three-argument init; onInitFail carries the error code and
     * message reported on failure.
     */
    interface InitCallBack {

        void onInitSuccess();

        void onInitFail(int errorCode, String errorMessage);
    }

    /**
     * 初始化
     *
     * @param context 上下文环境
     * @param appKey  应用Key
     * @return 是否初始化成功
     */
    boolean init(Context context, String appKey);

    /**
     * 初始化
     *
     * @param context 上下文环境
     * @param appKey  应用Key
     * @param back    初始化结果回调
     */
    default void init(Context context, String appKey, InitCallBack back) {

    }

    /**
     * 退出应用
     */
    void onAppExit();

    /**
     * 获取信息流广告
     *
     * @param activity      上下文环境
     * @param adPositionPId 广告位配置信息
     * @param callback      获取广告回调
     */
    void fetchNativeAd(Context activity, AdInfoBean.AdPosItem adPositionPId, INativeAdCallback callback);

    /**
     * 获取全屏激励视频广告数据
     *
     * @param activity      调用此方法的 Activity
     * @param adPositionPId 广告位配置信息
     * @param callback      视频广告回调监听
     */
    default void fetchRewardVideoAd(Activity activity, AdInfoBean.AdPosItem adPositionPId,
                                    boolean autoLoadAd, IVideoAdCallback callback) {
    }

    /**
     * 获取全屏视频广告数据
     *
     * @param activity 调用此方法的 Activity
     * @param adPId    广告位配置信息
     * @param listener 视频广告回调监听
     */
    default void fetchFullScreenVideoAd(Activity activity, AdInfoBean.AdPosItem adPId, boolean autoLoadAd, IVideoAdCallback listener) {

    }

    /**
     * Full-screen video overload that also receives an existing Baidu full-screen video object,
     * marked non-null. Its default body does nothing.
     */
    default void fetchFullScreenVideoAd(Activity activity, @NonNull BaiduFullScreenVideoAd fullScreenVideoAd,
                                        AdInfoBean.AdPosItem adPId, boolean autoLoadAd, IVideoAdCallback callback) {

    }

    /**
     * 广告开屏缓存效果兼容方法
     *
     * @param activity       当前 Activity
     * @param actionListener 开屏缓存广告
     * @param adPositionPId  广告位pid
     */
    default void fetchSplashAd(Activity activity, @NonNull GDTSplashCacheAd actionListener,
                               AdInfoBean.AdPosItem adPositionPId, IFetchSplashAdCallback callback) {

    }

    /**
     * Counterpart of the GDT splash overload above, taking a Lenovo splash cache object instead;
     * empty by default.
     */
    default void fetchSplashAd(Activity activity, @NonNull LenovoSplashCacheAd actionListener,
                               AdInfoBean.AdPosItem adPositionPId, IFetchSplashAdCallback callback) {

    }

    /**
     * Splash fetch with no network-specific object. Unless overridden, the callback is never
     * called.
     */
    default void fetchSplashAd(Activity activity, AdInfoBean.AdPosItem adPositionPId,
                               IFetchSplashAdCallback callback) {

    }

    /**
     * Interstitial results are reported through INativeAdCallback, the same callback type as
     * native ads.
     */
    default void fetchInterstitialFullAd(Activity activity, AdInfoBean.AdPosItem adPositionPId,
                                         INativeAdCallback callback) {

    }

    /**
     * Interstitial overload that also receives a Lenovo interstitial object; empty by default.
     */
    default void fetchInterstitialFullAd(Activity activity, AdInfoBean.AdPosItem adPositionPId,
                                              LenovoInterstitialAd lenovoInterstitialAPI, INativeAdCallback callback) {

    }

    /**
     * Draw feed fetch without the autoLoadAd flag. Neither draw feed default calls the other, so
     * overriding only one leaves the other silent.
     */
    default void fetchDrawFeedAd(Activity activity, AdInfoBean.AdPosItem adPositionPId,
                                  IDrawFeedAdCallback callback) {

    }

    default void fetchDrawFeedAd(Activity activity, AdInfoBean.AdPosItem adPositionPId, boolean autoLoadAd,
                                 IDrawFeedAdCallback callback) {

    }

    /**
     * 广告开屏缓存效果兼容方法
     *
     * @param context        上下文环境
     * @param actionListener 开屏缓存广告
     * @param adPositionPId  广告位pid
     */
    default void fetchSplashAd(Context context, @NonNull BKBaiduSplashAd actionListener,
                               AdInfoBean.AdPosItem adPositionPId, IFetchSplashAdCallback callback) {

    }

    /**
     * The only fetchSplashAd overload that receives a container ViewGroup at fetch time.
     */
    default void fetchSplashAd(Activity activity, @NonNull FlSplashCacheAd flSplashCacheAd,
                               @NonNull ViewGroup layoutView, AdInfoBean.AdPosItem adPositionPId, IFetchSplashAdCallback callback) {

    }

    /**
     * These four reward video overloads each take one network's reward video class. Like the base
     * fetchRewardVideoAd, they do nothing unless overridden.
     */
    default void fetchRewardVideoAd(Activity activity, @NonNull FlRewardVideoAd flRewardVideoAd,
                                    AdInfoBean.AdPosItem adPositionPId, boolean autoLoadAd, IVideoAdCallback callback) {

    }

    default void fetchRewardVideoAd(Activity activity, @NonNull GDTRewardVideoAd gdtRewardVideoAd,
                                    AdInfoBean.AdPosItem id, boolean autoLoadAd, IVideoAdCallback callback) {

    }

    default void fetchRewardVideoAd(Activity activity, @NonNull LenovoRewardVideoAd gdtRewardVideoAd,
                                    AdInfoBean.AdPosItem id, boolean autoLoadAd, IVideoAdCallback callback) {

    }

    default void fetchRewardVideoAd(Activity activity, @NonNull BaiduRewardVideoAd time,
                                    AdInfoBean.AdPosItem id, boolean autoLoadAd, IVideoAdCallback callback) {

    }

    /**
     * 开屏缓存广告
     *
     * @param activity        当前 Activity
     * @param jdSplashCacheAd 开屏缓存广告
     * @param id              广告位置pid
     */
    default void fetchSplashAd(Activity activity, @NonNull JDSplashCacheAd jdSplashCacheAd,
                               AdInfoBean.AdPosItem id, IFetchSplashAdCallback adCallback) {

    }

    /**
     * 将开屏广告挂载到容器中
     */
    void attachSplashView(Activity activity, AdInfoBean.AdPosItem adPId,
                                    ViewGroup container, ISplashAdCallback callback);
}
