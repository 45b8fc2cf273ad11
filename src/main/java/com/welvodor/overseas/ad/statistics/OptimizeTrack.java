package com.welvodor.overseas.ad.statistics;

/**
 * <br> ClassName:   OptimizeTrack
 * <br> Description: 打点接口
 */
public interface OptimizeTrack {


    /**
     * 上报广告请求事件
     */
    void onRequestAd();

    /**
     * 上报拉取广告失败
     */
    void onFetchFail(String result, String msg);

    /**
     * 上报拉取广告成功
     */
    void onFetchSuccess();


    /**
     * 上报用户点击广告事件
     */
    void onAdClick();


    /**
     * 上报广告展示事件
     */
    void onAdExposure();

    /**
     * 上报用户误点击 误触屏
     */
    void onAdMisTouch();
}
