/*
 * Receives interstitial ad events, from no ad being available and the requested position item to
 * show, click, completion, close and failure; all seven methods lack defaults, so implementers
 * define each one.
 */
package com.welvodor.overseas.ad.callback;

import com.welvodor.overseas.ad.model.AdInfoBean;

public interface InterstitialAdCallback {

    /**
     * 当前没有插屏广告可请求
     */
    void onUnExistInterstitialAd();

    /**
     * 获取当前请求的广告位ID回调
     */
    void getAdPosItem(AdInfoBean.AdPosItem adPosItem);

    /**
     * 插屏广告展示结束的回调
     */
    void adShow();

    /**
     * 点击广告
     */
    void adClick();

    /**
     * 广告read到达回调
     */
    void videoComplete();

    /**
     * 关闭广告
     */
    void adClose();

    /**
     * 广告展示失败
     */
    void adFail();
}
