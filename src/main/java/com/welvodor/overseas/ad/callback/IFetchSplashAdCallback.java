package com.welvodor.overseas.ad.callback;

import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.SplashCacheAd;

/**
 * 请求开屏广告回调
 */
public interface IFetchSplashAdCallback {

    /**
     * 请求开屏广告成功
     */
    void onFetchSplashAdSuccess(SplashCacheAd splashCacheAd);

    /**
     * 请求开屏广告失败
     *
     * @param errorCode  错误码
     * @param errorMsg   错误点描述信息
     * @param mAdPosItem 请求失败的广告位对象
     */
    void onFetchSplashAdFail(int errorCode, String errorMsg, AdInfoBean.AdPosItem mAdPosItem);
}
