/*
 * Splash view contract with one call, showAd, driven by its presenter.
 */
package com.sybevik.jianshu.ui.splash;

import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.common.mvp2.BaseView;

public interface SplashAdView2 extends BaseView<BasePresenter> {
    void showAd();
}
