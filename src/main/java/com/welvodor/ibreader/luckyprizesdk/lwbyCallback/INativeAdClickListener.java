/*
 * Is told when a cached native ad is clicked and when it is exposed, and receives that ad with
 * each call.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyCallback;

import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;

public interface INativeAdClickListener {


    void onClick(CachedNativeAd cachedNativeAd);
    void onExposure(CachedNativeAd cachedNativeAd);

}
