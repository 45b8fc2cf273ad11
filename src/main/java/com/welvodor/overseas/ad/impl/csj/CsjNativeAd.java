/*
 * Wraps one feed ad from the ad SDK as a CachedNativeAd. The first constructor copies the title,
 * description, button text, icon, image URLs, layout flags, download-app details and live data
 * into the inherited fields. The second constructor only keeps the ad and a view the SDK has
 * already rendered. bindView then attaches the ad to a container and registers it for clicks,
 * sending SDK click events to clickStatistics and the first show after each bind to
 * exposureStatistics. Bidding, pricing, availability and destruction all go through the same feed
 * ad held in mTtFeedAd.
 */
package com.welvodor.overseas.ad.impl.csj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.download.ApkInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.model.LiveAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CsjNativeAd extends CachedNativeAd {

    /**
     * The SDK feed ad that every callback and bidding report goes through. It stays null if the
     * first constructor throws before assigning it, and then adAvailable returns false.
     */
    private TTFeedAd mTtFeedAd;
    /**
     * View already rendered by the SDK, set only by the second constructor. bindView(ViewGroup)
     * puts it into the container, or reports expressError when it is null.
     */
    public View mRenderView;
    /**
     * True from a bind until the first onAdShow after it, so exposure is counted once per bind
     * even if the SDK reports the show again.
     */
    private boolean mIsBindView;
    /**
     * Notified by bindView(ViewGroup) when there is no rendered view; it stays null until
     * setListener is called.
     */
    private ExpressErrorListener listener;

    public CsjNativeAd(TTFeedAd ttFeedAd, AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);

        // Any throwable while reading the ad is logged and swallowed, leaving the fields set so
        // far. Because mTtFeedAd is assigned only after the download-app block, a failure inside
        // that block leaves the wrapper unavailable.
        try {

            // 广告渲染
            ComplianceInfo complianceInfo = ttFeedAd.getComplianceInfo();
            // 交互类型 4：下载类广告
            if (complianceInfo != null && ttFeedAd.getInteractionType() == 4) {
                //apk信息
                mApkDescriptionUrl = complianceInfo.getFunctionDescUrl();
                mApkVersionName = complianceInfo.getAppVersion();
                mApkAuthorName = complianceInfo.getDeveloperName();
                mApkName = complianceInfo.getAppName();
                mApkPermissionUrl = complianceInfo.getPermissionUrl();
                mApkPrivacyAgreement = complianceInfo.getPrivacyUrl();
                // The same compliance values are bundled again into an ApkInfo, alongside the
                // separate fields above.
                mApkInfo = new ApkInfoHelper.ApkInfo();
                mApkInfo.setAppName(mApkName);
                mApkInfo.setVersionName(mApkVersionName);
                mApkInfo.setApkDescriptionUrl(mApkDescriptionUrl);
                mApkInfo.setAuthorName(mApkAuthorName);
                mApkInfo.setPrivacyUrl(mApkPrivacyAgreement);
                mApkInfo.setPermissionUrl(mApkPermissionUrl);
            }
            mTtFeedAd = ttFeedAd;

            /******************************** 普通广告信息 *********************************/
            // 标题
            mTitle = ttFeedAd.getTitle();
            // 描述
            mDesc = ttFeedAd.getDescription();
            // 按钮
            mBtnDesc = ttFeedAd.getButtonText() == null ? null : ttFeedAd.getButtonText().trim();
            // 图标
            TTImage icon = ttFeedAd.getIcon();
            // The icon URL is taken only when the SDK marks the image valid; otherwise mIconUrl
            // keeps its inherited value.
            if (icon != null && icon.isValid()) {
                mIconUrl = icon.getImageUrl();
            }
            int imageMode = ttFeedAd.getImageMode();
            // Each listed image mode sets one layout flag, except mode 15, which sets both the
            // vertical-video and the video flag. Any other mode sets no flag.
            switch (imageMode) {
                case 2:
                    mIsSmallImgAd = true;
                    break;
                case 3:
                    mIsBigImgAd = true;
                    break;
                case 4:
                    mIsThreeImgAd = true;
                    break;
                case 5:
                    mIsVideoAd = true;
                    break;
                case 15:
                    mIsVerticalVideoAd = true;
                    mIsVideoAd = true;
                    break;
                case 16:
                    mIsVerticalImgAd = true;
                    break;
            }

            // Same interaction-type test as the compliance block, but applied even when no
            // compliance info exists.
            mIsAppAd = ttFeedAd.getInteractionType() == 4;

            List<TTImage> imageList = ttFeedAd.getImageList();
            if (imageList != null && !imageList.isEmpty()) {
                // With three or more images, the first three entries are read and their non-null
                // URLs go into mMultiImg. The content image is the second collected URL, or the
                // first if only one was collected. For images a, null, c the list is a, c and the
                // content image is c.
                if (imageList.size() >= 3) {
                    mMultiImg = new ArrayList<>();
                    for (int i = 0; i < 3; i++) {
                        TTImage item = imageList.get(i);
                        if (item != null) {
                            mMultiImg.add(item.getImageUrl());
                        }
                    }
                    mContentImg = mMultiImg.isEmpty() ? null : mMultiImg.get(mMultiImg.size() < 2 ? 0 : 1);
                } else {
                    // With one or two images only the first is used, and no multi-image list is
                    // built.
                    TTImage ttImage = imageList.get(0);
                    if (ttImage != null) {
                        mContentImg = ttImage.getImageUrl();
                    }
                }
            }

            Map<String, Object> mediaExtraInfo = ttFeedAd.getMediaExtraInfo();
            // LiveAdData is built from the media extra map, the same map getECPM reads the price
            // from.
            mLiveAdData = new LiveAdData(mediaExtraInfo);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setListener(ExpressErrorListener listener) {
        this.listener = listener;
    }
    /********************************* 透传渲染信息 ****************************************/

    public CsjNativeAd(TTFeedAd mTtFeedAd, View RenderView, AdInfoBean.AdPosItem adPosItem) {
        // Keeps only the ad and its rendered view; title, images, flags and download details stay
        // at their inherited values.
        super(adPosItem);

        try {
            this.mTtFeedAd = mTtFeedAd;
            this.mRenderView = RenderView;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }
    /********** 必备方法 **********/

    @Override
    public String getAdvertiserName() {
        return "穿山甲广告";
    }

    @Override
    public boolean adAvailable() {
        // Needs both the feed ad and the position item, then defers to the inherited cache-time
        // check.
        if (mTtFeedAd == null || adPosItem == null) return false;
        return adAvailableByCacheTime();
    }

    @Override
    public double getECPM() {
        try {
            // Reads the price entry of the media extra map as an int. A missing ad, an empty map
            // or a missing entry gives 0. Any throwable, such as from a price that is not an
            // Integer, is logged and also gives 0.
            if (mTtFeedAd == null) return 0;
            Map<String, Object> mediaExtraInfo = mTtFeedAd.getMediaExtraInfo();
            if (mediaExtraInfo == null || mediaExtraInfo.isEmpty()) return 0;
            Object price = mediaExtraInfo.get("price");
            if (price == null) return 0;
            return (int) price;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return 0;
    }

    @Override
    public void reportBiddingWinResult(double price, double secPrice) {
        if (mTtFeedAd != null) {
            // The second price goes to win and the winning price goes to setPrice. With no ad, the
            // report is dropped.
            mTtFeedAd.win(secPrice);
            mTtFeedAd.setPrice(price);
        }
    }

    @Override
    public void reportBiddingLossResult(double price, int lossReason, int winEcpm) {
        if (mTtFeedAd != null) {
            // Only the price reaches the SDK; lossReason and winEcpm are not passed on.
            mTtFeedAd.loss(price, null, null);
        }
    }

    /********** 释放资源 **********/
    @Override
    public void adDestroy() {
        // Runs the inherited cleanup before destroying the SDK ad.
        super.adDestroy();
        if (mTtFeedAd != null) {
            if (isNativeVideoAd()) {
                mTtFeedAd.getAdView();
            }
            mTtFeedAd.destroy();
        }
    }

    /********** bindView **********/
    @Override
    @SuppressLint("ResourceType")
    @Nullable
    public int getAdvertiserLogo() {
        return R.mipmap.ad_logo_csj;
    }

    @Override
    public void bindView(Activity activity, ViewGroup adContainer, int adPos) {
        // Unlike bindView(ViewGroup), this path adds no view to the container. The caller's own
        // layout is registered as it stands.
        super.bindView(activity, adContainer, adPos);
        if (adContainer == null) return;
        try {
            List<View> clickViews = new ArrayList<>();
            // The whole container is the click area. Views stored under the
            // id_common_click_btn_list tag become creative views, which report through
            // onAdCreativeClick.
            clickViews.add(adContainer);
            // Set before registering so the first onAdShow after this bind records exposure.
            mIsBindView = true;
            // 注册交互
            List<View> creativeViews = new ArrayList();
            if (adContainer.getTag(R.id.id_common_click_btn_list) != null) {
                creativeViews.addAll((List<View>) adContainer.getTag(R.id.id_common_click_btn_list));
            }
            // Both kinds of click count as a click for adPos. Exposure is counted only while
            // mIsBindView is set, and the flag is then cleared.
            mTtFeedAd.registerViewForInteraction(adContainer, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    clickStatistics(adPos);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    clickStatistics(adPos);
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    if (mIsBindView) {
                        exposureStatistics(adPos);
                        mIsBindView = false;
                    }
                }
            });
            // Every video callback is empty, so playback events are received but not acted on.
            mTtFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                @Override
                public void onVideoLoad(TTFeedAd ad) {

                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {

                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ad) {

                }

                @Override
                public void onVideoAdPaused(TTFeedAd ad) {

                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ad) {

                }

                @Override
                public void onProgressUpdate(long current, long duration) {

                }

                @Override
                public void onVideoAdComplete(TTFeedAd ad) {

                }
            });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void bindView(ViewGroup adContainer, int adPos) {
        super.bindView(adContainer, adPos);
        if (adContainer == null) return;
        try {
            //渲染
            if (mRenderView != null) {
                // Old children are removed so the container holds only the rendered ad view.
                adContainer.removeAllViews();
                adContainer.addView(mRenderView);
            }else {
                // Without a rendered view the listener is told of the failure, but the container
                // is still registered for clicks below.
                if (listener != null) {
                    listener.expressError();
                }
            }

            List<View> clickViews = new ArrayList<>();
            clickViews.add(adContainer);
            mIsBindView = true;

            // 注册交互
            List<View> creativeViews = new ArrayList();
            if (adContainer.getTag(R.id.id_common_click_btn_list) != null) {
                creativeViews.addAll((List<View>) adContainer.getTag(R.id.id_common_click_btn_list));
            }
            mTtFeedAd.registerViewForInteraction(adContainer, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    clickStatistics(adPos);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    clickStatistics(adPos);
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    if (mIsBindView) {
                        exposureStatistics(adPos);
                        mIsBindView = false;
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // 渲染
    @Override
    @Nullable
    public View getVideoView(Context context) {
        // Returns the SDK's ad view only for native video ads with an ad present; otherwise it
        // returns null.
        if (isNativeVideoAd() && mTtFeedAd != null) return mTtFeedAd.getAdView();
        return null;
    }
    /**
     *  渲染视图缺失时的回调接口 ExpressErrorListener
     * */
    public interface ExpressErrorListener {
        void expressError();
    }
}
