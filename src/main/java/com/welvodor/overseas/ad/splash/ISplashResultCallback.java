/*
 * Callback contract through which a splash ad load reports that it was shown, closed, or failed
 * with an error code.
 */
package com.welvodor.overseas.ad.splash;

import androidx.annotation.Nullable;

import com.welvodor.overseas.ad.model.AdInfoBean;

public interface ISplashResultCallback {

    // 广告展示显示
    void onAdShow();

    // 广告关闭后的回调
    void onAdClose();

    // 广告加载失败的回调
    void fetchAdError(int errorCode, String message, @Nullable AdInfoBean.AdPosItem adPosItemLevel);

}
