/*
 * Adapts a CSJ TTNativeExpressAd to the native-ad cache as a popup interaction ad. The constructor
 * classifies the ad as video or app-download from SDK codes. bindView with an Activity registers a
 * listener that turns SDK show and click events into exposure and click statistics for the ad
 * position, then requests a render; the ad is displayed only from the render-success callback. The
 * ECPM comes from the media extra "price", bidding results go back to the SDK, and adDestroy
 * releases the SDK object.
 */
package com.welvodor.overseas.ad.impl.csj;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.model.AdInfoBean;

public class CsjInteractionExpressNativeAd extends CachedNativeAd {
    private TTNativeExpressAd mExpressAd;

    /**
     * A null expressAd throws inside the try on the first SDK call and is only logged, so neither
     * flag is set here.
     */
    protected CsjInteractionExpressNativeAd(TTNativeExpressAd expressAd, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        try {
            mExpressAd = expressAd;
            // 5: video image mode, 4: download interaction type
            mIsVideoAd = (mExpressAd.getImageMode() == 5);
            mIsAppAd = (mExpressAd.getInteractionType() == 4);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Availability depends only on cache time; mExpressAd is not checked.
     */
    @Override
    public boolean adAvailable() {
        return adAvailableByCacheTime();
    }

    /**
     * The superclass binding runs first, then the listeners are set before render() so that render
     * results reach the listener.
     */
    @Override
    public void bindView(Activity activity, ViewGroup container, int adPos) {
        super.bindView(activity, container, adPos);
        try {
            if (mExpressAd == null) {
                return;
            }
            mExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    clickStatistics(adPos);
                }

                @Override
                public void onAdShow(View view, int type) {
                    exposureStatistics(adPos);
                }

                @Override
                public void onRenderFail(View view, String s, int i) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // Display happens only here. On a render failure nothing is shown and no
                    // callback or statistic fires.
                    mExpressAd.showInteractionExpressAd(activity);
                }

                @Override
                public void onAdDismiss() {

                }
            });
            // Registered with the Activity; every dislike event is ignored.
            mExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {

                }

                @Override
                public void onShow() {

                }

                @Override
                public void onCancel() {

                }
            });
            mExpressAd.render();
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only delegates to the superclass. No listener is set and no render is requested, so this
     * overload does not display the express ad.
     */
    @Override
    public void bindView(@NonNull ViewGroup container, int adPos) {
        super.bindView(container, adPos);

    }

    @Override
    public double getECPM() {
        // Reads a numeric "price" from the media extra info. A missing map or key, or a
        // non-numeric value, yields 0.
        Object price = mExpressAd.getMediaExtraInfo() == null ? null : mExpressAd.getMediaExtraInfo().get("price");
        // Any Number is accepted: Integer 150 gives 150.0 and Double 12.5 gives 12.5. A String
        // "150" gives 0. mExpressAd must be non-null here.
        return price instanceof Number ? ((Number) price).doubleValue() : 0;
    }

    /**
     * As in the other CSJ wrappers, the second price is the win price and the highest losing bid
     * is the set price. Loss reports pass only winnerPrice.
     */
    @Override
    public void reportBiddingWinResult(double highestLosingBidPrice, double secondPrice) {
        mExpressAd.win(secondPrice);
        mExpressAd.setPrice(highestLosingBidPrice);
    }

    @Override
    public void reportBiddingLossResult(double winnerPrice, int lossReason, int adnId) {
        mExpressAd.loss(winnerPrice, null, null);
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
        if (mExpressAd != null) {
            mExpressAd.destroy();
        }
    }

    @Override
    public int getAdvertiserLogo() {
        return -1;
    }

    @Override
    public void onNativeAdExposure(View view) {

    }

    @Override
    public void onNativeAdClick(View view) {

    }

    /**
     * The context is unused. Returns the SDK's express view, or null when there is no ad or the
     * SDK call throws.
     */
    @Override
    @Nullable
    public View getVideoView(Context context) {
        try {
            if (mExpressAd != null) {
                return mExpressAd.getExpressAdView();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
