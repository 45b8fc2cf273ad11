/*
 * Implements the video ad callback with every overridden method empty, so an instance ignores all
 * events; onVideoReward and onAdSkip keep the interface's empty defaults.
 */
package com.welvodor.overseas.ad.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.model.AdInfoBean;

/**
 * Subclasses can override just the events they handle, since each method here is a no-op.
 */
public class SimpleVideoFetchCallback implements IVideoAdCallback {

    @Override
    public void onClick() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onFailed(@NonNull int errCode, @NonNull String errMsg, @Nullable AdInfoBean.AdPosItem mAdPosItem) {

    }

    @Override
    public void onFetchSuccess(CachedVideoAd cachedVideoAd) {

    }

    @Override
    public void onPlayCompletion() {

    }

    @Override
    public void onShow() {

    }
}
