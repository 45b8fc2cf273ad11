package com.welvodor.overseas.ad.callback;

import com.welvodor.overseas.ad.cache.CachedNativeAd;

/**
 * 广告点击监听回调事件
 */
public interface INativeAdClickListener {
    /**
     * 广告点击
     */
    void onClick(CachedNativeAd mCachedNativeAd);

    /**
     * 广告曝光成功
     */
    default void onExposure(CachedNativeAd mCachedNativeAd) {
    }
}
