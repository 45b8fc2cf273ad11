package com.welvodor.overseas.ad.impl.ks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.kwad.sdk.api.KsNativeAd;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Cached wrapper around a loaded feed ad. The container is registered with the SDK, which reports
 * show and click back for the statistics.
 */
public class KSNativeAd extends CachedNativeAd {
    private final KsNativeAd mKsNativeAd;

    public KSNativeAd(KsNativeAd ksNativeAd, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        this.mKsNativeAd = ksNativeAd;
        if (ksNativeAd != null) {
            mDesc = ksNativeAd.getAdDescription();
            mIconUrl = ksNativeAd.getAppIconUrl();
            mBtnDesc = ksNativeAd.getActionDescription();
        }
    }

    @Override
    public boolean adAvailable() {
        if (mKsNativeAd == null) {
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
            if (mKsNativeAd == null) {
                return 0;
            }
            return mKsNativeAd.getECPM();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.getECPM();
    }

    @Override
    public void bindView(Activity activity, ViewGroup bindGroupView, final int adPosId) {
        super.bindView(activity, bindGroupView, adPosId);
        if (mKsNativeAd == null || bindGroupView == null) {
            return;
        }
        List<View> clickViews = new ArrayList<>();
        clickViews.add(bindGroupView);
        mKsNativeAd.registerViewForInteraction(bindGroupView, clickViews, new KsNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, KsNativeAd ad) {
                clickStatistics(adPosId);
            }

            @Override
            public void onAdShow(KsNativeAd ad) {
                exposureStatistics(adPosId);
            }
        });
    }
}
