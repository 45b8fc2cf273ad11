/*
 * Wraps a loaded kwad SDK reward video ad so the ad layer can cache it, rank it by eCPM and show
 * it. The SDK ad object and the ad position item are held together; adAvailable and getECPM both
 * treat a null SDK ad as unusable. showInternal records the caller's callback, attaches a listener
 * that turns SDK playback events into SimpleVideoAdCallback calls, then starts playback in
 * portrait. The onVideo* and onAdSkip/onFailed overrides send events to that recorded callback, so
 * they have no effect until showInternal has run.
 */
package com.welvodor.overseas.ad.impl.ks;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.Map;

public class KSRewardVideoAd extends CachedVideoAd {
    /**
     * Null means there is no ad to show: adAvailable returns false, getECPM returns 0 and
     * showInternal skips registration and playback.
     */
    private KsRewardVideoAd mKsRewardVideoAd;
    /**
     * Assigned only in showInternal and read by the forwarding overrides further down, which check
     * it for null.
     */
    private SimpleVideoAdCallback callBack;


    public KSRewardVideoAd(KsRewardVideoAd ksRewardVideoAd, @NonNull AdInfoBean.AdPosItem adPosItem){
        super(adPosItem);
        this.mKsRewardVideoAd = ksRewardVideoAd;
    }

    /**
     * Reuses this wrapper for a newly loaded SDK ad and resets the inherited mCreateTime to the
     * current elapsed-realtime clock, so the ad's age counts from this call and not from
     * construction.
     */
    public void setAdPosItem(KsRewardVideoAd ksRewardVideoAd, @NonNull AdInfoBean.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
        mCreateTime = SystemClock.elapsedRealtime();
        this.mKsRewardVideoAd = ksRewardVideoAd;
    }

    @Override
    public boolean adAvailable(){
        if (mKsRewardVideoAd == null){
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public double getECPM(){
        // Any Throwable from the SDK call is printed and reported as an eCPM of 0, so this method
        // never throws.
        try{
            if (mKsRewardVideoAd == null){
                return 0;
            }
            return mKsRewardVideoAd.getECPM();
        }catch (Throwable e){
            e.printStackTrace();
            return 0;
        }
    }


    @Override
    protected void showInternal(Activity activity, SimpleVideoAdCallback callback) {
        Trace.d("ad_ad_lm", "【KSRewardVideoAd】[showInternal]");
        try{
            // The callback is stored before the null check, so the forwarding overrides reach it
            // even when there is no SDK ad to play.
            this.callBack = callback;
            if (mKsRewardVideoAd != null){
                // The anonymous listener uses the callback parameter captured here, not the
                // callBack field. A later change to the field does not affect events from this
                // show.
                mKsRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        Trace.d("ad_ad_lm", "【KSRewardVideoAd】[onAdClicked]");
                        if (callback != null){
                            callback.onClick();
                        }
                    }

                    @Override
                    public void onExtraRewardVerify(int rewardCount) {
                        Trace.d("ad_ad_lm", "【KSRewardVideoAd】[onExtraRewardVerify]  " + rewardCount);
                    }

                    @Override
                    public void onPageDismiss() {
                        Trace.d("ad_ad_lm", "【KSRewardVideoAd】[onPageDismiss]");
                        if (callback != null){
                            callback.onClose();
                        }
                    }

                    @Override
                    public void onRewardStepVerify(int taskType, int currentTaskStatus) {
                        Trace.d("ad_ad_lm", "【KSRewardVideoAd】[onRewardStepVerify] " + taskType + " " + currentTaskStatus);
                    }

                    @Override
                    public void onVideoPlayStart() {
                        Trace.d("ad_ad_lm", "【KSRewardVideoAd】[onVideoPlayStart]");
                        if (callback != null){
                            callback.onShow();
                        }
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        Trace.d("ad_ad_lm", "【KSRewardVideoAd】[onVideoPlayEnd] ");
                        if (callback != null){
                            callback.onPlayCompletion();
                        }
                    }

                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        Trace.d("ad_ad_lm", "【KSRewardVideoAd】[onVideoPlayError]");
                        if (callback != null){
                            // The SDK's int extra value becomes the message string, and the
                            // adPosItem field is read when the error happens, not when show was
                            // called.
                            callback.onFailed(code, String.valueOf(extra), adPosItem);
                        }
                    }

                    @Override
                    public void onVideoSkipToEnd(long skipTimeMills) {
                        Trace.d("ad_ad_lm", "【KSRewardVideoAd】[onVideoSkipToEnd] " + skipTimeMills);
                        if (callback != null){
                            callback.onAdSkip();
                        }
                    }

                    @Override
                    public void onRewardVerify() {
                        Trace.d("ad_ad_lm", "【KSRewardVideoAd】[onRewardVerify]");
                        // Reward verification is reported through onPlayCompletion, the same
                        // callback used when the video ends.
                        if (callback != null){
                            callback.onPlayCompletion();
                        }
                    }

                    @Override
                    public void onRewardVerify(Map<String, Object> map) {

                    }
                });
                // showLandscape(false) asks the SDK for portrait playback.
                KsVideoPlayConfig build = new KsVideoPlayConfig.Builder().showLandscape(false).build();
                mKsRewardVideoAd.showRewardVideoAd(activity, build);
            }
        }catch (Throwable e){
            // Failures while registering the listener or starting playback are only printed, so
            // showInternal never throws to its caller.
            e.printStackTrace();
        }
    }

    /**
     * This override and the five after it each pass the event to the callback stored by
     * showInternal and do nothing while that callback is null.
     */
    @Override
    public void onVideoClick() {
        if (callBack != null){
            callBack.onClick();
        }
    }

    @Override
    public void onVideoClose() {
        if (callBack != null){
            callBack.onClose();
        }
    }

    @Override
    public void onVideoShow() {
        if (callBack != null){
            callBack.onShow();
        }
    }

    @Override
    public void onVideoPlayCompletion() {
        if (callBack != null){
            callBack.onPlayCompletion();
        }
    }

    @Override
    public void onAdSkip() {
        if (callBack != null){
            callBack.onAdSkip();
        }
    }

    @Override
    public void onFailed(int code, String msg, @Nullable AdInfoBean.AdPosItem adPosItem) {
        if (callBack != null){
            callBack.onFailed(code, msg, adPosItem);
        }
    }


}
