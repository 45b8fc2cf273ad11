package com.welvodor.overseas.ad.impl.ks;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.kwad.sdk.api.KsDrawAd;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.model.AdInfoBean;

/**
 * Cached wrapper around a loaded draw (full-screen video feed) ad; its view is the SDK's draw view.
 */
public class KSDrawFeedAd extends CachedNativeAd {
    private final KsDrawAd mKsDrawAd;

    public KSDrawFeedAd(KsDrawAd ksDrawAd, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        this.mKsDrawAd = ksDrawAd;
    }

    @Override
    public boolean adAvailable() {
        if (mKsDrawAd == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public int getAdvertiserLogo() {
        return 0;
    }

    @Override
    public double getECPM() {
        try {
            if (mKsDrawAd == null) {
                return 0;
            }
            return mKsDrawAd.getECPM();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.getECPM();
    }

    @Override
    public boolean isNativeVideoAd() {
        return true;
    }

    @Override
    public View getVideoView(Context context) {
        if (mKsDrawAd == null) {
            return null;
        }
        return mKsDrawAd.getDrawView(context);
    }
}
