/*
 * Connects the JD ad SDK to the app's ad interface by starting the SDK and loading native feed ads
 * and splash ads. Each fetch builds a JADSlot from the position item's code id and the screen
 * size, starts a load, and reports back through the caller's callback. Any Throwable thrown while
 * setting up a fetch is caught and turned into a fetch failure with code -1. Native results are
 * wrapped, one per material, in JDNativeAd. Splash results are stored in the caller's
 * JDSplashCacheAd, which then receives click, close and exposure events.
 */
package com.welvodor.overseas.ad.impl.jdad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jd.ad.sdk.bl.initsdk.JADPrivateController;
import com.jd.ad.sdk.bl.initsdk.JADYunSdk;
import com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig;
import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.baseinfo.JADLocation;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.nativead.JADNative;
import com.jd.ad.sdk.nativead.JADNativeLoadListener;
import com.jd.ad.sdk.splash.JADSplash;
import com.jd.ad.sdk.splash.JADSplashListener;
import com.welvodor.overseas.ad.IBKAd;
import com.welvodor.overseas.ad.IBKAdHelper;
import com.welvodor.overseas.ad.callback.IFetchSplashAdCallback;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.AppUtils;
import com.welvodor.overseas.ad.util.Tools;
import com.welvodor.overseas.AppInfo;

import java.util.List;

public class BKJDADImpl extends IBKAdHelper implements IBKAd {

    @Override
    public boolean init(Context context, String adID) {
        // Any init error is printed and reported as a failed init.
        try {
            // The adID argument is used as the JD app id, SDK logging is switched off, and the
            // privacy controller below limits which device data the SDK may read.
            JADYunSdk.init(context, new JADYunSdkConfig.Builder()
                    .setAppId(adID)
                    .setEnableLog(false)
                    .setPrivateController(createPrivateController())
                    .build());
        }catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void fetchNativeAd(Context context, AdInfoBean.AdPosItem adPosItem, INativeAdCallback callback) {
        try {
            // The fetch attempt is logged before the slot is built, so it is recorded even when a
            // later step throws.
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch", LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);
            // Width is the screen width in dp, and height keeps a 16:9 shape: a 360 dp width gives
            // 202.5, which is cast to 202.
            float adWidth = Tools.pixel2Dip(Tools.getScreenWidth());
            float adHeight = adWidth * (9f/16f);
            JADSlot jadSlot = new JADSlot.Builder()
                    .setSlotID(adPosItem.getAdnCodeId())
                    .setImageSize(adWidth, (int)adHeight)
                    .setAdType(2)
                    .build();

            JADNative jadNative = new JADNative(jadSlot);
            jadNative.loadAd(new JADNativeLoadListener() {
                @Override
                public void onLoadSuccess() {
                    // The materials are read from the same JADNative that loaded them, and every
                    // wrapper is given that loader.
                    List<JADMaterialData> jadMaterialDataList = jadNative.getDataList();
                    if(jadMaterialDataList != null && !jadMaterialDataList.isEmpty()) {
                        // Null materials are skipped, and each remaining one triggers its own
                        // onFetchSucc, so one load can report several ads.
                        for (JADMaterialData jadMaterialData : jadMaterialDataList) {
                            if (jadMaterialData == null) {
                                continue;
                            }
                            JDNativeAd jdNativeAd = new JDNativeAd(jadNative, jadMaterialData, adPosItem);
                            if (callback != null) {
                                callback.onFetchSucc(jdNativeAd);
                            }
                        }
                    }else {
                        if (callback != null) {
                            // A successful load with a null or empty list counts as no fill and is
                            // reported with code -1.
                            callback.onFetchFail(-1, "JD_AD_广告请求成功，但是无填充", adPosItem);
                        }
                    }
                }

                @Override
                public void onLoadFailure(int i, String s) {
                    if (callback != null){
                        callback.onFetchFail(i, s, adPosItem);
                    }
                }
            });

        }catch (Throwable throwable){
            throwable.printStackTrace();
            if (callback != null) {
                callback.onFetchFail(-1, "jdad_fetchNativeAd 异常", adPosItem);
            }
        }

    }

    @Override
    public void fetchSplashAd(Activity activity, @NonNull JDSplashCacheAd cacheAd, AdInfoBean.AdPosItem adPosItem, IFetchSplashAdCallback callback) {
        try {
            //获取屏幕的宽高
            int screenHeight = Tools.getScreenHeight();
            int screenWidth = Tools.getScreenWidth();

            //加载开屏广告
            JADSlot.Builder jadSlot = new JADSlot.Builder()
                    .setSlotID(adPosItem.getAdnCodeId()) //位置ID
                    //广告的容器区域
                    .setSize(Tools.pixel2Dip(screenWidth), Tools.pixel2Dip(screenHeight)-120)
                    .setTolerateTime(5)//扩大开屏广告加载时间
                    .setSkipTime(5);//设置点击跳过时间
            final JADSplash jadSplash = new JADSplash(activity, jadSlot.build());
            jadSplash.loadAd(new JADSplashListener() {
                @Override
                public void onLoadSuccess() {
                }

                @Override
                public void onLoadFailure(int i, String s) {
                    if(callback != null) {
                        callback.onFetchSplashAdFail(i, s, adPosItem);
                    }
                }

                @Override
                public void onRenderSuccess(View splashView) {
                    if(cacheAd != null) {
                        // The SDK object and its rendered view are stored before success is
                        // announced, so the callback receives a cache ad that is ready to show.
                        cacheAd.setJADSplash(jadSplash, splashView);
                    }

                    if(callback != null) {
                        callback.onFetchSplashAdSuccess(cacheAd);
                    }
                }

                @Override
                public void onRenderFailure(int i, String s) {
                    // A render failure is reported the same way as a load failure, with the SDK's
                    // own code and message.
                    if(callback != null) {
                        callback.onFetchSplashAdFail(i, s, adPosItem);
                    }
                }

                @Override
                public void onClick() {
                    if(cacheAd != null) {
                        // Click, close and exposure go only to the cache ad's splash handlers; the
                        // fetch callback is not told about them.
                        cacheAd.splashAdClick();
                    }
                }

                @Override
                public void onClose() {
                    if(cacheAd != null) {
                        cacheAd.splashAdClose();
                    }
                }

                @Override
                public void onExposure() {
                    if(cacheAd != null) {
                        cacheAd.splashAdExposure();
                    }
                }
            });

        }catch (Throwable throwable){
            throwable.printStackTrace();
            if (callback != null) {
                callback.onFetchSplashAdFail(-1, "jdad_fetchSplashAd 异常", adPosItem);
            }
        }
    }

    @Override
    public void attachSplashView(Activity activity, AdInfoBean.AdPosItem adPosItem, ViewGroup container, ISplashAdCallback callback) {

    }

    @Override
    public void onAppExit(){

    }

    /**
     * Answers the SDK's privacy queries: phone state, location and IP use are all denied, and
     * getLocation returns a new JADLocation with nothing set here. The IMEI query is answered with
     * AppUtils.getCId(), and the OAID query with AppInfo.getOaid().
     */
    private JADPrivateController createPrivateController() {
        return new JADPrivateController() {
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean isCanUseIP() {
                return false;
            }

            @Override
            public JADLocation getLocation() {
                return new JADLocation();
            }

            public String getImei() {
                return AppUtils.getCId();
            }

            @Override
            public String getOaid() {
                return AppInfo.getOaid();
            }

            @Override
            public String getIP() {
                return "";
            }
        };
    }
}
