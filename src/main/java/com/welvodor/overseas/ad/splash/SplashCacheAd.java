/*
 * Base class for cached splash ads. It keeps the ad position item, a main-thread handler and the
 * callback stored by bindSplashView. Exposure and click calls become log entries with type codes 1
 * and 2 through LogInfoHelper.
 */
package com.welvodor.overseas.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;

/**
 * <br> ClassName:   SplashCacheAd
 * <br> Description: 缓存开屏广告的通用接口
 */
public abstract class SplashCacheAd extends CachedAd {

    public ISplashAdCallback mCallback;
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread whichever thread
     * creates the ad.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public AdInfoBean.AdPosItem mAdPosItem;


    public SplashCacheAd(AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        mAdPosItem = adPosItem;
    }


    public void splashAdExposure() {
        adShowEvent(this);
    }


    /**
     * 绑定广告view
     */
    public void bindSplashView(Activity activity, ViewGroup container, int adBtnType) {
    }

    public void splashAdClose() {
    }

    public void splashAdClick() {
        adClickEvent(this);
    }



    /**
     * 统计数据
     */
    private void adShowEvent(SplashCacheAd adapter) {
        if (mAdPosItem == null) return;
        // 广告曝光
        LogInfoHelper.getInstance().geneLog(adapter, "ad_exposure", "1");
    }

    /**
     * 广告点击统计
     */
    private void adClickEvent(SplashCacheAd adapter) {
        // This guard tests the inherited adPosItem, while the exposure guard tests mAdPosItem. The
        // constructor gives both the same argument.
        if (adPosItem == null) return;
        //广告点击
        LogInfoHelper.getInstance().geneLog(adapter, "ad_click", "2");
    }


    /**
     * The callback is stored before the container check, so a null container closes the ad through
     * the callback passed in.
     */
    public void bindSplashView(Activity activity, ViewGroup adContainer, int adBtnType, ISplashAdCallback callback) {
        //安全校验
        mCallback = callback;
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            callback.onAdClose();
        }
    }

}
