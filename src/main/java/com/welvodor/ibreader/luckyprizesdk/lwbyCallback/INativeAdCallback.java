/*
 * Receives the result of a native ad fetch: the SDK type, a message and the ad position being
 * tried on failure, or the cached ad on success.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyCallback;

import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;

public interface INativeAdCallback {

    void onFetchFail(int sdkType,String msg, AdConfigModel.AdPosItem currentAdPosItem);

    void onFetchSucc(CachedNativeAd cachedNativeAd);
}
