/*
 * Holds a loaded BR splash ad so it can be cached, priced, told the outcome of a bid and later
 * placed into a container view. Binding clears the container, adds the SDK's splash view and
 * registers an interaction listener. In both binding overloads, clicks and exposures reach the
 * base class's tracking methods. The overload that takes an ISplashAdCallback also forwards these
 * events to that callback and turns error, skip and close into onAdClose. Bidding reports pass the
 * SDK a result code: 0 for a win and 1 for a loss.
 */
package com.welvodor.overseas.ad.impl.brad;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.impl.bradsdk.splash.BRSplashAd;
import com.welvodor.overseas.ad.impl.bradsdk.splash.SplashAdView;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.SplashCacheAd;

import java.util.HashMap;
import java.util.Map;

public class BRSplashCacheAd extends SplashCacheAd {
    private BRSplashAd mSplashAd;

    public BRSplashCacheAd(@NonNull BRSplashAd splashAd, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        this.mSplashAd = splashAd;
    }

    @Override
    public boolean adAvailable() {
        if (mSplashAd == null) {
            return false;
        }
        // Requires a held ad plus an unexpired cache age from the base class.
        return adAvailableByCacheTime();
    }

    @Override
    public double getECPM() {
        // The price comes straight from the SDK ad; it is 0 if either the placement or the ad is
        // missing.
        if (adPosItem != null && mSplashAd != null) {
            return mSplashAd.getECPM();
        }
        return 0;
    }

    @Override
    public void reportBiddingLossResult(double winPrice, int lossReason, int adn) {
        // 竞败 为1
        if (mSplashAd != null) {
            mSplashAd.onBiddingResult(1);
            if (adPosItem != null) {
                Map<String, String> loss = new HashMap<>();
                String codeId = adPosItem.getAdnCodeId();
                loss.put("adCodeId", codeId);
                loss.put("advertiserId", String.valueOf(adPosItem.getAdvertiserId()));
                loss.put("bidResult", "loss");
                loss.put("lossReason", String.valueOf(lossReason));
                loss.put("winECPM", String.valueOf(winPrice));
                loss.put("info", "loss_" + codeId + "_" + lossReason);
            }
        }
    }

    @Override
    public void reportBiddingWinResult(double winPrice, double secondPrice) {
        // The base class is told of the win first, then the SDK receives 0 as the win code.
        super.reportBiddingWinResult(winPrice, secondPrice);
        if (mSplashAd != null) {
            mSplashAd.onBiddingResult(0);

            if (adPosItem != null) {
                Map<String, String> winner = new HashMap<>();
                String codeId = adPosItem.getAdnCodeId();
                winner.put("adCodeId", codeId);
                winner.put("advertiserId", String.valueOf(adPosItem.getAdvertiserId()));
                winner.put("bidResult", "win");
                winner.put("winECPM", String.valueOf(winPrice));
                winner.put("info", "win_" + codeId + "_" + winPrice);
            }
        }
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup viewGroup, int totalTimeMillis) {
        // Base binding runs first. The container is then emptied so the splash view is its only
        // child.
        super.bindSplashView(activity, viewGroup, totalTimeMillis);
        if (viewGroup != null && mSplashAd != null) {
            SplashAdView splashView = mSplashAd.getSplashAdView();
            viewGroup.removeAllViews();
            viewGroup.addView(splashView);
            // In this overload only click and exposure do anything, both feeding the base class
            // tracking; error, skip and close are ignored.
            mSplashAd.setSplashInteractionListener(new BRSplashAd.SplashInteractionListener() {
                @Override
                public void onAdError(int code, String message) {
                }

                @Override
                public void onAdClick() {
                    splashAdClick();
                }

                @Override
                public void onAdExposure() {
                    splashAdExposure();
                }

                @Override
                public void onAdSkip() {

                }

                @Override
                public void onAdClose() {

                }

            });
        }
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup viewGroup, int totalTimeMillis, @NonNull ISplashAdCallback callback) {
        // Binds the same way as the overload above, but the listener also reports each event to
        // the caller's callback.
        super.bindSplashView(activity, viewGroup, totalTimeMillis, callback);
        if (viewGroup != null && mSplashAd != null) {
            SplashAdView splashView = mSplashAd.getSplashAdView();
            viewGroup.removeAllViews();
            viewGroup.addView(splashView);
            mSplashAd.setSplashInteractionListener(new BRSplashAd.SplashInteractionListener() {
                @Override
                public void onAdError(int code, String message) {
                    // An SDK error ends the splash for the caller as a close, just like skip and
                    // close, so onAdClose is the single exit signal.
                    callback.onAdClose();
                }

                @Override
                public void onAdClick() {
                    // The caller is notified before the base class records the click; exposure
                    // follows the same order.
                    callback.onAdClick();
                    splashAdClick();
                }

                @Override
                public void onAdExposure() {
                    callback.onAdShow();
                    splashAdExposure();
                }

                @Override
                public void onAdSkip() {
                    callback.onAdClose();
                }

                @Override
                public void onAdClose() {
                    callback.onAdClose();
                }
            });
        }
    }
}
