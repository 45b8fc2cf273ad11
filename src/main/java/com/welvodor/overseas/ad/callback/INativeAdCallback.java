package com.welvodor.overseas.ad.callback;

import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.model.AdInfoBean;

/**
 * 信息流广告回调
 */
public interface INativeAdCallback {

    /**
     * 信息流广告请求成功
     *
     * @param mCachedNativeAd 信息流广告bean
     */
    void onFetchSucc(CachedNativeAd mCachedNativeAd);

    /**
     * 信息流广告请求失败
     *
     * @param code    错误码
     * @param message 错误描述
     */
    void onFetchFail(int code, String message, AdInfoBean.AdPosItem mAdPosItem);
}
