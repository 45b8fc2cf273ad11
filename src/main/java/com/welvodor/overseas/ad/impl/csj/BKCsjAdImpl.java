/*
 * Adapts the TTAdSdk ad SDK to the app's IBKAd interface. Each fetch builds an AdSlot from an
 * AdPosItem, hands a loader listener to the SDK, and turns the SDK's results into Csj* wrapper
 * objects or failure calls on the given callback. Every method except the interstitial fetch first
 * checks a load limit and stops early when it is reached. A slot gets the bidding fields (primeRit
 * and a parsed load sequence) only when the item carries both. Native and interstitial results are
 * moved onto the main thread through the shared Handler; reward, full-screen and splash results
 * are passed on from whatever thread the SDK uses.
 */
package com.welvodor.overseas.ad.impl.csj;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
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
import com.welvodor.overseas.ad.util.CsjUIUtils;
import com.welvodor.overseas.ad.util.Tools;

import java.util.List;

/**
 * desc   : 穿山甲广告实现类
 */
@Keep
public class BKCsjAdImpl extends IBKAdHelper implements IBKAd {

    /**
     * Main-looper Handler shared by all methods here. Posting through it is how the deferred SDK
     * init and the native and interstitial callbacks reach the main thread. It is final and
     * created with the instance, so it exists before any fetch runs.
     */
    final Handler mHandler = new Handler( Looper.getMainLooper() );

    /**
     * Queues TTAdManagerHolder.init on the main thread and returns true once the post is queued.
     * So true does not mean the SDK has finished or succeeded initializing. An exception thrown
     * later inside that init is not caught here; false comes only when posting itself throws.
     */
    @Override
    public boolean init(Context context, String str) {
        try {
            mHandler.post( () -> TTAdManagerHolder.init( context , str ));
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    /**
     * 拉取信息流广告
     *
     * @param context    Activity
     * @param adPosItem  广告的一些配置信息
     * @param listener  广告监听器
     */
    @Override
    public void fetchNativeAd(Context context, AdInfoBean.AdPosItem adPosItem, INativeAdCallback listener) {
        // The limit check, logging and SDK request all run inside this task rather than in the
        // method body. Any throwable they raise is caught at the end of the task.
        ThreadPoolUtils.getInstance().getSingleAdExecutor().execute( new Runnable() {
            @Override
            public void run() {
                try {
                    // A true result means the limit for this position is reached, and the fetch
                    // stops with a -1 failure before anything is logged or requested. The argument
                    // 4 is passed unchanged, as in every other limited method here.
                    boolean loading = AdLoadLimitUtil.getInstance().checkAdLoadLimitState( 4, adPosItem );
                    if ( loading ) {
                        if ( listener != null ) listener.onFetchFail( -1, "csjNativeAd_拉取次数超限", adPosItem );
                        return;
                    }

                    // The fetch is logged only after the limit check passes, so rejected attempts
                    // never show up as ad_fetch actions.
                    LogInfoHelper.getInstance().adFetchActionLog( adPosItem, "ad_fetch", LogInfoHelper.getAdActionInCategory( adPosItem.getAdPos() ), null, null );

                    TTAdNative ttan = TTAdSdk.getAdManager().createAdNative(context );
                    AdSlot adSlot;
                    // Express positions ask the SDK for a view rendered at a given width, and they
                    // finish through the render step in onFetchSuccessOrError. Other positions ask
                    // for image material at 640 by 320 and are wrapped without rendering.
                    if ( adPosItem.isExpressType() ) {
                        //模板广告
                        int width = Tools.getScreenWidth() - Tools.dipToPixel( 20.0f );
                        // The width is the screen width less a 20 dp margin, converted back to dp
                        // because the express size is given in dp. If the screen is 1080 px and 20
                        // dp is 60 px, then 1020 px goes into pixel2Dip. The height is passed as
                        // 0.
                        float widthInDp = Tools.pixel2Dip( width );
                        //模板广告期望大小，单位为dp
                        adSlot = new AdSlot.Builder().setCodeId( adPosItem.getAdnCodeId() )
                                .setSupportDeepLink( true )
                                .supportRenderControl()
                                .setExpressViewAcceptedSize( widthInDp, 0.0f )
                                .setAdCount( 1 )
                                .build();
                    } else {
                        //原生广告
                        adSlot = new AdSlot.Builder()
                                .setCodeId( adPosItem.getAdnCodeId() )
                                .setSupportDeepLink( true )
                                .setImageAcceptedSize( 640, 320 )
                                .setAdCount( 1 )
                                .build();
                    }
                    // Both the error path and the success path below deliver to the listener on
                    // the main thread. They call directly when mainThread() reports true and post
                    // through mHandler otherwise.
                    ttan.loadFeedAd( adSlot, new TTAdNative.FeedAdListener() {
                        @Override
                        public void onError(int i, final String s) {
                            if ( listener != null ) {
                                if ( mainThread() ) {
                                    listener.onFetchFail( i, s, adPosItem );
                                } else {
                                    mHandler.post( new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onFetchFail( i, s, adPosItem );
                                        }
                                    } );
                                }
                            }
                        }

                        @Override
                        public void onFeedAdLoad(final List<TTFeedAd> adList) {
                            // A null or empty list counts as a failure. Unlike onError, this
                            // always posts, even when already on the main thread, so the failure
                            // arrives on a later turn of the main loop.
                            if ( adList == null || adList.isEmpty() ) {
                                if ( listener != null )
                                    mHandler.post( new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onFetchFail( -1, "adList = null", adPosItem );
                                        }
                                    } );
                                return;
                            }

                            // Each non-null ad is handled on its own, so if the SDK returns more
                            // than the one ad requested, the listener gets one result per ad. Null
                            // entries are skipped, and a list holding only nulls produces no
                            // callback at all.
                            for ( final TTFeedAd ad : adList ) {
                                if ( ad != null && listener != null ) {
                                    if ( mainThread() ) {
                                        onFetchSuccessOrError( ad, listener, adPosItem );
                                    } else {
                                        mHandler.post( new Runnable() {
                                            @Override
                                            public void run() {
                                                onFetchSuccessOrError( ad, listener, adPosItem );
                                            }
                                        } );
                                    }
                                }
                            }
                        }
                    } );
                } catch (Throwable throwable) {
                    // Throwables from the limit check, logging, slot building or the SDK call land
                    // here. This failure is reported directly on the task's thread, not posted to
                    // the main thread.
                    throwable.printStackTrace();
                    if ( listener != null ) {
                        listener.onFetchFail( -1, "csjad_fetchNativeAd 异常", adPosItem );
                    }
                }
            }
        } );

    }




    /**
     * 拉取插屏广告
     *
     * @param activity   Activity
     * @param adPosItem  广告的一些配置信息
     * @param listener  广告监听器
     */
    @Override
    public void fetchInterstitialFullAd(Activity activity, AdInfoBean.AdPosItem adPosItem, INativeAdCallback listener) {
        try {
            // Unlike the other fetches, no load-limit check is made here. The loader is built from
            // the application context, so the activity argument is never read.
            TTAdNative ttan= TTAdSdk.getAdManager().createAdNative( AdSdkInitializer.getInstance().getApplication() );
            LogInfoHelper.getInstance().adFetchActionLog( adPosItem, "ad_fetch", LogInfoHelper.getAdActionInCategory( adPosItem.getAdPos() ), null, null );
            AdSlot adSlot;
            // The bidding fields are used only when both the sequence and primeRit are present.
            // parseInt throws on a sequence that is not a whole number. Here that exception lands
            // in the catch below, which prints it and reports a fetch failure to the listener.
            if ( !TextUtils.isEmpty( adPosItem.csjAdLoadSeqLocal ) && !TextUtils.isEmpty( adPosItem.primeRit ) ) {
                adSlot = new AdSlot.Builder()
                        .setCodeId( adPosItem.getAdnCodeId() )
                        .setAdLoadType( TTAdLoadType.PRELOAD )
                        .setOrientation( 1 )//期望视频的播放方向
                        .setPrimeRit( adPosItem.primeRit )
                        .setAdCount( 1 )
                        .setAdloadSeq( Integer.parseInt( adPosItem.csjAdLoadSeqLocal ) )
                        .setExpressViewAcceptedSize( 500, 500 )
                        .setSupportDeepLink( true )
                        .build();
            } else {
                // The fallback slot has the same settings as the bidding slot, minus primeRit and
                // the load sequence: PRELOAD, orientation 1, one ad, a 500 by 500 express size and
                // deep-link support.
                adSlot = new AdSlot.Builder()
                        .setCodeId( adPosItem.getAdnCodeId() )
                        .setOrientation( 1 )//期望视频的播放方向
                        .setAdLoadType( TTAdLoadType.PRELOAD )//标注此次的广告请求用途为预加载
                        .setAdCount( 1 )
                        .setExpressViewAcceptedSize( 500, 500 )
                        .setSupportDeepLink( true )
                        .build();
            }
            // Success and error are forwarded on the main thread, posting when the SDK calls from
            // another thread. Both cache callbacks only trace and forward nothing to the listener.
            ttan.loadFullScreenVideoAd( adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(final int code, final String message) {
                    Trace.d( " [BKCsjAdImpl] -> fetchInterstitialFullAd ->  onError " + " message: " + message + "code：" + code + "  广告代码位：" + adPosItem.getAdnCodeId() );
                    if ( mainThread() ) {
                        // The listener null check sits inside each branch, so a null listener
                        // simply drops the error after it has been traced.
                        if ( listener != null ) listener.onFetchFail( code, message, adPosItem );
                    } else {
                        mHandler.post( new Runnable() {
                            @Override
                            public void run() {
                                if ( listener != null ) listener.onFetchFail( code, message, adPosItem );
                            }
                        } );
                    }

                }

                /**
                 * 视频广告素材加载到内存后的提示，该广告可以进行展示
                 */
                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    // The wrapper is created in the same branch that delivers it, so when posted,
                    // CsjInterstitialAd is built on the main thread.
                    Trace.d( " [BKCsjAdImpl] -> fetchInterstitialFullAd ->  onFullScreenVideoAdLoad " + " ttFullScreenVideoAd: " + ttFullScreenVideoAd.toString() );
                    if ( mainThread() ) {
                        if ( listener != null ) listener.onFetchSucc( new CsjInterstitialAd( ttFullScreenVideoAd, adPosItem ) );
                    } else {
                        mHandler.post( new Runnable() {
                            @Override
                            public void run() {
                                if ( listener != null ) listener.onFetchSucc( new CsjInterstitialAd( ttFullScreenVideoAd, adPosItem ) );
                            }
                        } );
                    }
                }

                @Override
                public void onFullScreenVideoCached() {
                    Trace.d( " [BKCsjAdImpl] -> fetchInterstitialFullAd ->  onFullScreenVideoCached " + "  " );

                }

                /**
                 * 视频广告的素材加载完毕
                 */
                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                    Trace.d( " [BKCsjAdImpl] -> fetchInterstitialFullAd ->  onFullScreenVideoCached " + " ttFullScreenVideoAd: " + ad.toString() );
                }
            } );
        } catch ( Exception e ) {
            // Only Exception is caught here, whereas the other fetches catch Throwable. The
            // failure is reported on the calling thread with code -1.
            e.printStackTrace();
            if ( listener != null ) listener.onFetchFail( -1, "csjad_fetchInterstitialFullAd 异常", adPosItem );
        }
    }

    /**
     * 拉取激励广告
     *
     * @param activity   Activity
     * @param adPosItem  广告的一些配置信息
     * @param listener  广告监听器
     */
    @Override
    public void fetchRewardVideoAd(Activity activity, AdInfoBean.AdPosItem adPosItem, boolean autoLoad, IVideoAdCallback listener) {
        try {
            // The limit state is traced before it is acted on. A true state ends the fetch with a
            // -1 failure through onFailed.
            boolean rewardLoading = AdLoadLimitUtil.getInstance().checkAdLoadLimitState( 4, adPosItem );
            Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[fetchRewardVideoAd] [loading] " + rewardLoading + ", adnCodeId: " + adPosItem.getAdnCodeId() );
            if ( rewardLoading ) {

                if ( listener != null ) listener.onFailed(-1, "csjRewardVideo拉取次数超限", adPosItem );
                return;
            }

            AdSlot adSlot;
            // Both slots ask for one ad, an image size equal to the screen's width and height,
            // orientation 1, and an empty user id and media extra. Only the bidding slot adds
            // primeRit and the parsed load sequence.
            if ( !TextUtils.isEmpty( adPosItem.csjAdLoadSeqLocal ) && !TextUtils.isEmpty( adPosItem.primeRit ) ) {
                adSlot = new AdSlot.Builder()
                        .setCodeId( adPosItem.getAdnCodeId() )
                        .setAdCount( 1 )
                        // 模拟竞价 补充
                        .setPrimeRit( adPosItem.primeRit )
                        .setAdloadSeq( Integer.parseInt( adPosItem.csjAdLoadSeqLocal ) )
                        .setImageAcceptedSize( Tools.getScreenWidth(), Tools.getScreenHeight() )
                        .setUserID( "" )
                        .setOrientation( 1 )//期望视频的播放方向
                        .setMediaExtra( "" )
                        .build();
            } else {

                adSlot = new AdSlot.Builder()
                        .setCodeId( adPosItem.getAdnCodeId() )
                        .setAdCount( 1 )
                        .setImageAcceptedSize( Tools.getScreenWidth(), Tools.getScreenHeight() )
                        .setUserID( "" )
                        .setOrientation( 1 )//期望视频的播放方向
                        .setMediaExtra( "" )
                        .build();
            }

            // The loader is created and used in one expression from the application context.
            // Neither the activity nor autoLoad is read, and the callbacks below reach the
            // listener on whatever thread the SDK uses.
            TTAdSdk.getAdManager().createAdNative( AdSdkInitializer.getInstance().getApplication() ).loadRewardVideoAd( adSlot, new TTAdNative.RewardVideoAdListener() {
                // Set only after a successful load while a listener is present. It lets a later
                // onError on this same listener go to the wrapper the caller holds instead of the
                // fetch listener.
                private CsjRewardVideoAd mCsjRewardVideoAd;

                @Override
                public void onError(int code, String message) {
                    Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[fetchRewardVideoAd] [error] " + message + " , adnCodeId: " + adPosItem.getAdnCodeId() );
                    // An error that follows a handed-out wrapper goes to that wrapper, so the
                    // object the caller keeps learns of the failure. Before any load succeeds, the
                    // error goes to the fetch listener.
                    if ( mCsjRewardVideoAd != null ) {
                        mCsjRewardVideoAd.onFailed( code, message, adPosItem );
                    } else if ( listener != null ) {
                        listener.onFailed( code, message, adPosItem );
                    }
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[fetchRewardVideoAd] [success]  , adnCodeId: " + adPosItem.getAdnCodeId() );
                    if ( ad != null ) {
                        if ( listener != null ) {
                            // With a null listener no wrapper is built, so a later error finds
                            // neither a wrapper nor a listener and is dropped.
                            mCsjRewardVideoAd = new CsjRewardVideoAd( ad, adPosItem );
                            listener.onFetchSuccess( mCsjRewardVideoAd );
                        }
                    } else if ( listener != null ) {
                        // A load callback with a null ad becomes a -1 failure instead of a success
                        // with nothing in it.
                        listener.onFailed( -1, "csj_ttRewardVideoAd_null", adPosItem );
                    }
                }

                @Override
                public void onRewardVideoCached() {
                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                }
            } );
        } catch (Throwable throwable) {
            // This covers slot building, including a load sequence that is not a whole number, and
            // failures in creating or calling the loader. All of them are reported as onVideoError
            // with code -1.
            throwable.printStackTrace();
            if ( listener != null ) {
                listener.onFailed( -1, "onVideoError", adPosItem );
            }
        }
    }



    /**
     * 拉取开屏广告
     *
     * @param activity   Activity
     * @param adPosItem  广告的一些配置信息
     * @param listener  广告监听器
     */
    @Override
    public void fetchSplashAd(Activity activity, AdInfoBean.AdPosItem adPosItem, IFetchSplashAdCallback listener) {
        // No try/catch wraps this method. An exception from the limit check, the window manager,
        // parsing the load sequence or the SDK call goes to the caller instead of the listener.
        boolean splashLoading = AdLoadLimitUtil.getInstance().checkAdLoadLimitState( 4, adPosItem );
        Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[fetchSplashAd] [loading] " + splashLoading + ", adnCodeId: " + adPosItem.getAdnCodeId() );
        if ( splashLoading ) {

            if ( listener != null ) listener.onFetchSplashAdFail( -1, "csjSplash_拉取次数超限", adPosItem );
            return;
        }

        //创建TTAdNative对象
        TTAdNative ttan = TTAdSdk.getAdManager().createAdNative( AdSdkInitializer.getInstance().getApplication());
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wmm = activity.getWindowManager();
        Display d = wmm.getDefaultDisplay();
        d.getRealMetrics( dm );


        // The express size is in dp (screen width and real height) and the image size is in
        // pixels. Both describe the whole screen, less a foot pad requested as 0 dp.
        float expressWidth = CsjUIUtils.getScreenWidthDp( activity );
        int realWidth = CsjUIUtils.getScreenWidthInPx( activity );
        float realHeight = CsjUIUtils.getRealHeight( activity );
        float realHeightDp = CsjUIUtils.px2dip( activity, realHeight );
        // 减掉底部预留区域
        float footPad = CsjUIUtils.dp2px( activity, 0f );
        float expressHeight = realHeightDp - 0f;
        // The fractional part is dropped after the pad is subtracted. For example, a real height
        // of 2400.7 px with a zero pad gives 2400.
        int realHeight2 = (int) (realHeight - footPad);


        AdSlot adSlot;
        // Same bidding rule as the other fetches. Both slots are marked PRELOAD and differ only in
        // the load sequence and primeRit.
        if ( !TextUtils.isEmpty( adPosItem.csjAdLoadSeqLocal ) && !TextUtils.isEmpty( adPosItem.primeRit ) ) {
            adSlot = new AdSlot.Builder()
                    .setCodeId( adPosItem.getAdnCodeId() )
                    .setSupportDeepLink( true )
                    .setAdLoadType( TTAdLoadType.PRELOAD )//标注此次的广告请求用途为预加载
                    // 模拟竞价 补充 adloadSeq：广告请求序列id，与mPrimeRit配对使用
                    .setAdloadSeq( Integer.parseInt( adPosItem.csjAdLoadSeqLocal ) )
                    .setPrimeRit( adPosItem.primeRit )
                    .setExpressViewAcceptedSize( expressWidth, expressHeight )
                    .setImageAcceptedSize( realWidth, realHeight2 )
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId( adPosItem.getAdnCodeId() )
                    .setSupportDeepLink( true )
                    .setAdLoadType( TTAdLoadType.PRELOAD )//标注此次的广告请求用途为预加载
                    .setExpressViewAcceptedSize( expressWidth, expressHeight )
                    .setImageAcceptedSize( realWidth, realHeight2 )
                    .build();
        }

        // Success is reported only from onSplashRenderSuccess. onSplashLoadSuccess forwards
        // nothing, and a render failure is reported as a fetch failure. 4000 is the timeout
        // handed to the SDK.
        ttan.loadSplashAd( adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[fetchSplashAd] [success]"  );
                // A null ad on render success is reported as a fetch failure with code -1. A
                // non-null ad is wrapped in CsjSplashAd together with its position item.
                if ( ad == null ) {
                    if ( listener != null ) listener.onFetchSplashAdFail( -1, "csjSplash加载成功，但是广告对象为空", adPosItem );
                    return;
                }
                listener.onFetchSplashAdSuccess( new CsjSplashAd( ad, adPosItem ) );

            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[fetchSplashAd] [renderFail] " + error );
                if ( listener != null ) {
                    // A render failure passes the SDK error's own code and message, the same shape
                    // as a load failure below.
                    listener.onFetchSplashAdFail( error.getCode(), error.getMsg(), adPosItem );
                }
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                // The whole error is traced, and then only its code and message reach the
                // listener.
                Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[fetchSplashAd] [error] " + error.toString()  );
                if (listener != null) {
                    listener.onFetchSplashAdFail( error.getCode(), error.getMsg(), adPosItem );

                }
            }

        }, 4000 );
    }




    /**
     * 全屏视频广告
     *
     * @param activity   Activity
     * @param adPosItem  广告的一些配置信息
     * @param listener  广告监听器
     */
    @Override
    public void fetchFullScreenVideoAd(Activity activity, AdInfoBean.AdPosItem adPosItem, boolean b, IVideoAdCallback listener) {
        // The boolean argument is not read.
        try {
            boolean loading = AdLoadLimitUtil.getInstance().checkAdLoadLimitState( 4, adPosItem );
            Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[fetchFullScreenVideoAd] [loading] " + loading + ", adnCodeId: " + adPosItem.getAdnCodeId() );
            if ( loading ) {
                if ( listener != null )
                    listener.onFailed( -1, "csjad_fetchFullScreenVideoAd拉取次数超限", adPosItem );
                return;
            }


            AdSlot adSlot;
            // Both slots request 1080 by 1920 image material at orientation 1, whatever the actual
            // screen size. Unlike the interstitial fetch, neither sets PRELOAD or an express size.
            if ( !TextUtils.isEmpty( adPosItem.csjAdLoadSeqLocal ) && !TextUtils.isEmpty( adPosItem.primeRit ) ) {
                adSlot = new AdSlot.Builder()
                        .setCodeId( adPosItem.getAdnCodeId() )
                        .setSupportDeepLink( true )
                        // 模拟竞价 补充
                        .setAdloadSeq( Integer.parseInt( adPosItem.csjAdLoadSeqLocal ) )
                        .setPrimeRit( adPosItem.primeRit )
                        .setImageAcceptedSize( 1080, 1920 )
                        .setOrientation( 1 )//期望视频的播放方向
                        .build();
            } else {
                adSlot = new AdSlot.Builder()
                        .setCodeId( adPosItem.getAdnCodeId() )
                        .setSupportDeepLink( true )
                        .setImageAcceptedSize( 1080, 1920 )
                        .setOrientation( 1 )
                        .build();
            }

            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative( AdSdkInitializer.getInstance().getApplication() );
            // Callbacks here go to the listener directly, without the main-thread posting used by
            // the native and interstitial fetches.
            ttAdNative.loadFullScreenVideoAd( adSlot, new TTAdNative.FullScreenVideoAdListener() {
                // Holds the wrapper handed to the listener on success. Here it is only stored:
                // onError always goes to the fetch listener.
                private CsjFullScreenVideoAd mFullScreenVideoAd;

                @Override
                public void onError(int code, String message) {
                    Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[fetchFullScreenVideoAd] [error] " + message + " , adnCodeId: " + adPosItem.getAdnCodeId() );
                    if ( listener != null ) listener.onFailed( code, message, adPosItem );
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[fetchFullScreenVideoAd] [success]  , adnCodeId: " + adPosItem.getAdnCodeId() );
                    if ( ad != null ) {
                        if ( listener != null ) {
                            mFullScreenVideoAd = new CsjFullScreenVideoAd( ad, adPosItem );
                            listener.onFetchSuccess( mFullScreenVideoAd );
                        }
                    } else if ( listener != null ) {
                        // A null ad from the SDK is turned into a -1 failure.
                        listener.onFailed( -1, "csj_TTFullScreenVideoAd_null", adPosItem );
                    }
                }

                @Override
                public void onFullScreenVideoCached() {

                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                }
            } );
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any throwable in slot building or the load call, such as a non-numeric load
            // sequence, is reported with code -1 and the method name as its message.
            if ( listener != null ) listener.onFailed( -1, "csjad_fetchFullScreenVideoAd", adPosItem );
        }
    }


    /**
     * 开屏广告
     * @param activity  Activity
     * @param adPosItem  广告的一些配置信息
     * @param container  ViewGroup 开屏广告的容器
     * @param listener  广告的回调监听器
     */
    @Override
    public void attachSplashView(Activity activity, AdInfoBean.AdPosItem adPosItem, ViewGroup container, ISplashAdCallback listener) {
        try {
            // The limit check runs before the activity null check, so a rejected call still
            // reports onAdFail even when the activity is null.
            boolean loading = AdLoadLimitUtil.getInstance().checkAdLoadLimitState( 4, adPosItem );
            Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[attachSplashView] [loading] " + loading + ", adnCodeId: " + adPosItem.getAdnCodeId() );
            if ( loading ) {

                if ( listener != null ) listener.onAdFail( "csjSplash_拉取次数超限", adPosItem );
                return;
            }

            // A null activity ends the call with no listener callback, so the caller gets neither
            // success nor failure.
            if ( activity == null ) return;

            // Unlike the other loaders, this one is built from the activity's application context.
            TTAdNative ttan = TTAdSdk.getAdManager().createAdNative( activity.getApplicationContext() );
            AdSlot adSlot;
            if ( !TextUtils.isEmpty( adPosItem.csjAdLoadSeqLocal ) && !TextUtils.isEmpty( adPosItem.getPrimeRit() ) ) {
                // The image size caps width at 1080 and raises height to at least 1920. A 720 by
                // 1280 screen asks for 720 by 1920; a 1440 by 3040 screen asks for 1080 by 3040.
                adSlot = new AdSlot.Builder()
                        .setCodeId( adPosItem.getAdnCodeId() )
                        .setSupportDeepLink( true )
                        // 模拟竞价 补充
                        .setAdloadSeq( Integer.parseInt( adPosItem.csjAdLoadSeqLocal ) )
                        .setPrimeRit( adPosItem.getPrimeRit() )
                        .setImageAcceptedSize( Math.min( 1080, Tools.getScreenWidth() ), Math.max( 1920, Tools.getScreenHeight() ) )
                        .build();
            } else {
                adSlot = new AdSlot.Builder()
                        .setCodeId( adPosItem.getAdnCodeId() )
                        .setSupportDeepLink( true )
                        .setImageAcceptedSize( Math.min( 1080, Tools.getScreenWidth() ), Math.max( 1920, Tools.getScreenHeight() ) )
                        .build();
            }
            // Load success forwards nothing; the view is attached only after rendering succeeds.
            // Both failure callbacks hand the SDK error code, turned into a string, to onAdFail in
            // place of a message.
            ttan.loadSplashAd( adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                }

                @Override
                public void onSplashLoadFail(CSJAdError csjAdError) {
                    Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[attachSplashView] [error] " + csjAdError.toString() );
                    if ( listener != null )
                        listener.onAdFail( String.valueOf( csjAdError.getCode() ), adPosItem );
                }

                @Override
                public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                    Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[attachSplashView] [success]" );
                    // A null ad on render success is reported through onAdClose, not onAdFail.
                    if ( csjSplashAd == null ) {
                        if ( listener != null ) listener.onAdClose();
                        return;
                    }

                    // The order is: load success is announced, then the splash view is added to
                    // the container, then interaction events are hooked. Show, click and close
                    // reach the listener only through the SplashAdListener set below.
                    if ( listener != null ) listener.onAdLoadSuccess();


                    //获取SplashView
                    View view = csjSplashAd.getSplashView();
                    //把SplashView 添加到ViewGroup中
                    container.addView( view );
                    //设置广告交互监听回调
                    csjSplashAd.setSplashAdListener( new CSJSplashAd.SplashAdListener() {
                        @Override
                        public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                            if ( listener != null ) listener.onAdShow();
                        }

                        @Override
                        public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                            if ( listener != null ) listener.onAdClick();

                        }

                        @Override
                        public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                            // Every close type maps to the same onAdClose; closeType is not read.
                            if ( listener != null ) listener.onAdClose();
                        }
                    } );


                }

                // A render failure is traced here and reported to the listener through onAdFail.
                @Override
                public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                    Trace.d( "ad_ad_lm", "【BKCsjAdImpl】[attachSplashView] [onSplashRenderFail] " + csjAdError );
                    if ( listener != null )
                        listener.onAdFail( String.valueOf( csjAdError.getCode() ), adPosItem );
                }
            }, 4000 );
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Throwables from the limit check, slot building (including a non-numeric load
            // sequence) and the load call are reported with a fixed message instead of an SDK
            // code.
            if ( listener != null ) listener.onAdFail( "csjad_attachSplashView 异常", adPosItem );
        }
    }
    /**
     * Callers reach this only after checking that the listener is not null, so it is used here
     * without checks. Non-express ads are reported at once. Express ads get a render listener
     * first and then render(), so their result is reported from onRenderSuccess, and the listener
     * is already in place when render() is called.
     */
    final void onFetchSuccessOrError(TTFeedAd ad, INativeAdCallback listener, AdInfoBean.AdPosItem adPosItem) {
        if ( !adPosItem.isExpressType() ) {
            listener.onFetchSucc( new CsjNativeAd( ad, adPosItem ) );
        } else {
            //模板广告渲染监听
            ad.setExpressRenderListener( new TTNativeAd.ExpressRenderListener() {
                @Override
                public void onRenderSuccess(View view, float width, float height, boolean expressAdResult) {
                    // A true expressAdResult with a view gives a wrapper holding that rendered
                    // view, and true with no view is a render failure. False falls back to a
                    // wrapper without a view, the same as a non-express ad.
                    if ( expressAdResult ) {
                        if ( view != null ) {
                            listener.onFetchSucc( new CsjNativeAd( ad, view, adPosItem ) );
                        } else {
                            listener.onFetchFail( -1, "csj_expressAd_render_fail", adPosItem );
                        }
                    } else {
                        listener.onFetchSucc( new CsjNativeAd( ad, adPosItem ) );
                    }
                }
            } );
            //开始渲染
            ad.render();
        }
    }

    /**
     * Does nothing: no state held by this class, including the Handler, is cleared on app exit.
     */
    @Override
    public void onAppExit() {
    }
}
