/*
 * Contract for an advertiser adapter: init with a context and tag, fetch native ads reporting
 * through INativeAdCallback, and release on app exit.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyAdCache;

import android.content.Context;

import com.welvodor.ibreader.luckyprizesdk.lwbyCallback.INativeAdCallback;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;

public interface IBKAd {

    void fetchNativeAd(Context context, AdConfigModel.AdPosItem adPosItem, INativeAdCallback callback);

    boolean init(Context context, final String tag);

    void onAppExit();
}
