/*
 * Wraps a CSJ TTFullScreenVideoAd as a cacheable video ad. showInternal stores the caller's
 * SimpleVideoAdCallback, registers an SDK listener that forwards each event to it, and then starts
 * playback. The onVideo*, onAdSkip and onFailed overrides forward to that same stored callback, so
 * they only reach a caller after a show. The ECPM comes from the SDK's media extra info, and
 * bidding outcomes are reported back to the SDK ad. setAdPosItem lets one wrapper be refilled with
 * a fresh ad.
 */
package com.welvodor.overseas.ad.impl.csj;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.Map;

public class CsjFullScreenVideoAd extends CachedVideoAd {
    /**
     * When null, adAvailable is false, getECPM is 0 and showInternal only stores the callback. The
     * bidding report methods dereference it without a check.
     */
    private TTFullScreenVideoAd mTTFullScreenVideoAd;

    public CsjFullScreenVideoAd(TTFullScreenVideoAd ad, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        this.mTTFullScreenVideoAd = ad;
    }

    /**
     * Restarting mCreateTime from elapsedRealtime, a monotonic clock unaffected by wall-clock
     * changes, gives the new ad a full cache-age window from now.
     */
    public void setAdPosItem(TTFullScreenVideoAd ad, @NonNull AdInfoBean.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
        this.mCreateTime = SystemClock.elapsedRealtime();
        this.mTTFullScreenVideoAd = ad;
    }

    /**
     * Both conditions must hold: an SDK ad is present and it is still inside the cache lifetime
     * checked by adAvailableByCacheTime.
     */
    @Override
    public boolean adAvailable() {
        if (mTTFullScreenVideoAd == null) {
            return false;
        } else {
            return adAvailableByCacheTime();
        }
    }

    /**
     * The listener is registered before showFullScreenVideoAd so that the show event from that
     * call has a receiver. Any Throwable is logged, and the callback stays stored even if showing
     * fails.
     */
    @Override
    protected void showInternal(Activity activity, SimpleVideoAdCallback callback) {
        try {
            this.callBack = callback;
            if (mTTFullScreenVideoAd != null) {
                // A bar click maps to onClick and a skip maps to onAdSkip. A null callback makes
                // every event a no-op.
                mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (callback != null) {
                            callback.onShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (callback != null) {
                            callback.onClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if (callback != null) {
                            callback.onClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        if (callback != null) {
                            callback.onPlayCompletion();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        if (callback != null) {
                            callback.onAdSkip();
                        }
                    }
                });
                mTTFullScreenVideoAd.showFullScreenVideoAd(activity);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The "price" value is cast to Integer, so a map of {"price": 150} gives 150.0. A non-Integer
     * value throws ClassCastException, which is caught and gives 0, as does a missing map, an
     * empty map or a missing key.
     */
    @Override
    public double getECPM() {
        try {
            if (mTTFullScreenVideoAd == null) {
                return 0;
            }
            Map<String, Object> mediaExtraInfo = mTTFullScreenVideoAd.getMediaExtraInfo();
            if (mediaExtraInfo == null || mediaExtraInfo.isEmpty()) {
                return 0;
            }
            Object price = mediaExtraInfo.get("price");
            if (price == null) {
                return 0;
            }
            return (Integer) price;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return 0;
        }
    }

    /**
     * The SDK receives the second price as the win price and the highest losing bid as the set
     * price. The ad must be non-null.
     */
    @Override
    public void reportBiddingWinResult(double highestLosingBidPrice, double secondPrice) {
        mTTFullScreenVideoAd.win(secondPrice);
        mTTFullScreenVideoAd.setPrice(highestLosingBidPrice);
    }

    /**
     * Only winnerPrice reaches the SDK. lossReason and adnId are not passed on, and the two
     * remaining arguments are null.
     */
    @Override
    public void reportBiddingLossResult(double winnerPrice, int lossReason, int adnId) {
        mTTFullScreenVideoAd.loss(winnerPrice, null, null);
    }

    /**
     * This forwarder and the ones below use the callback stored by the latest showInternal, and do
     * nothing before the first show.
     */
    @Override
    public void onFailed(int errorCode, String errorMsg, @Nullable AdInfoBean.AdPosItem adPosItem) {
        if (this.callBack != null) {
            this.callBack.onFailed(errorCode, errorMsg, adPosItem);
        }
    }

    @Override
    public void onVideoShow() {
        if (this.callBack != null) {
            this.callBack.onShow();
        }
    }

    @Override
    public void onVideoClose() {
        if (this.callBack != null) {
            this.callBack.onClose();
        }
    }

    @Override
    public void onVideoClick() {
        if (this.callBack != null) {
            this.callBack.onClick();
        }
    }

    @Override
    public void onVideoPlayCompletion() {
        if (this.callBack != null) {
            this.callBack.onPlayCompletion();
        }
    }

    @Override
    public void onAdSkip() {
        if (this.callBack != null) {
            this.callBack.onAdSkip();
        }
    }


    /**
     * Written only by showInternal and read by the forwarding overrides.
     */
    private SimpleVideoAdCallback callBack;
}
