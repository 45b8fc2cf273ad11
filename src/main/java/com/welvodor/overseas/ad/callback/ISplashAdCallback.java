/*
 * Receives splash ad load, display, failure, click and close events; every method has an empty
 * default body, so an implementer overrides only the events it needs.
 */
package com.welvodor.overseas.ad.callback;

import com.welvodor.overseas.ad.model.AdInfoBean;

public interface ISplashAdCallback {
    /**
     * 广告加载成功
     */
    default void onAdLoadSuccess() {
    }

    /**
     * 广告展示成功
     */
    default void onAdShow() {
    }

    /**
     * 广告加载失败
     */
    default void onAdFail(String error, AdInfoBean.AdPosItem mAdPosItem) {
    }

    /**
     * 广告点击
     */
    default void onAdClick() {
    }

    /**
     * 关闭广告
     */
    default void onAdClose() {
    }
}
