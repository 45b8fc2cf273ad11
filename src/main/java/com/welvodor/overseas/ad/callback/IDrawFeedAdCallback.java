package com.welvodor.overseas.ad.callback;

import com.welvodor.overseas.ad.cache.CachedNativeAd;

import java.util.List;

/**
 * 信息流广告回调
 */
public interface IDrawFeedAdCallback {

    /**
     * 获取信息流广告成功
     *
     * @param mCachedNativeAd 信息流广告bean
     */
    void onFetchSucc(CachedNativeAd mCachedNativeAd);

    /**
     * 获取多个信息流广告成功返回
     */
    void onFetchSuccMore(List<CachedNativeAd> mCachedNativeAdList);

    /**
     * 获取信息流广告失败
     *
     * @param code    错误码
     * @param message 错误描述
     */
    void onFetchFail(int code, String message);

}
