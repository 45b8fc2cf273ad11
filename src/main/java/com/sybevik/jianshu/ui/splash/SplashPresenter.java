/*
 * Presenter that, when started, tells its splash ad view to show the ad; the view is set once at
 * construction.
 */
package com.sybevik.jianshu.ui.splash;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public class SplashPresenter implements BasePresenter {
    private SplashAdView2 adView;

    public SplashPresenter(){
        this(null);
    }

    public SplashPresenter(SplashAdView2 adView){
        this.adView = adView;
    }

    @Override
    public void start() {
        adView.showAd();
    }

}
