/*
 * Events that SplashAdView raises to the code that owns the splash ad.
 */
package com.welvodor.overseas.ad.impl.bradsdk.splash;

/**
 * 类描述: Splash事件监听器
 */
public interface SplashAdListener {

    void onAdClose();

    void onError(int code, String msg);

    void onAdClick();

    void onAdSkip();

    void onAdExposure();
}
