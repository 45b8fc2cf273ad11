/*
 * Base for native ads that extends the cached-ad checks with the display data subclasses fill in:
 * text, images, video, app download details and style flags. Most advertiser checks compare
 * adPosItem's advertiser id with a fixed code and return false when there is no config. The
 * non-empty bind methods all follow one pattern: for advertiser id 8 the container gets a click
 * listener that calls onNativeAdClick and then the analytics auto-track helper; for any other id,
 * a view with id id_gdt_ad_container is removed and the container's click listener is cleared.
 * exposureStatistics and clickStatistics notify the registered listener, write a log entry and add
 * the interaction and material types to the position's stat params. clickStatistics also stamps
 * clickTime, which getPassSecondsSinceLastClick reads.
 */
package com.welvodor.overseas.ad.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.callback.INativeAdClickListener;
import com.welvodor.overseas.ad.callback.InterstitialAdCallback;
import com.welvodor.overseas.ad.download.ApkInfoHelper;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.model.LiveAdData;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 原生广告的抽象基类，模板与自渲染广告均继承该类。
 */
public abstract class CachedNativeAd extends CachedAd {

    /**
     * getBtnDesc returns this when mBtnDesc is empty and the ad is not an app ad.
     */
    public static final String DEFAULT_BTN_DESC = "查看详情";

    /**
     * getBtnDesc returns this for app ads that have no button text of their own.
     */
    public static final String DOWNLOAD_AD_BTN_DESC = "立即下载";

    /**
     * Download states are coded 0 to 5 and are public so code outside this class can compare
     * against them.
     */
    public static final int DOWNLOAD_STATUS_IDLE = 0;

    public static final int DOWNLOAD_STATUS_ACTIVE = 1;

    public static final int DOWNLOAD_STATUS_PAUSE = 2;

    public static final int DOWNLOAD_STATUS_FAILED = 3;

    public static final int DOWNLOAD_STATUS_FINISHED = 4;

    public static final int DOWNLOAD_STATUS_INSTALLED = 5;

    public Bitmap mBitmap;

    /**
     * Wall-clock milliseconds from System.currentTimeMillis, unlike the elapsedRealtime stamp in
     * the parent; 0 means no click has been recorded yet.
     */
    public long clickTime;

    public String mLinkUrl;
    public String mBtnDesc;
    public String adCategory;
    /**
     * When this is null, isLiveAd returns false without looking at the advertiser id.
     */
    public LiveAdData mLiveAdData;
    public String mMRealCodeId;

    public String mTitle;
    protected boolean mIsAppAd;
    protected boolean mIsExpressAd;//是否模版渲染
    /**
     * adStyle reads these flags in a fixed priority, so when several are true only the first match
     * is reported.
     */
    protected boolean mIsVerticalImgAd, mIsThreeImgAd, mIsVideoAd, mIsBigImgAd, mIsSmallImgAd, mIsVerticalVideoAd;
    /**
     * isBaiduAd returns this flag instead of checking adPosItem's advertiser id, so subclasses
     * must set it.
     */
    protected boolean mIsBaiDuAd;
    protected boolean mIsLandScopeApp;

    public String mRewardTips;

    private static float sLastTouchPositionY;//记录上一次触屏的事件处的Y坐标
    public int mAdInteractionType;

    public String mDesc;//描述

    //多图
    public List<String> mMultiImg;
    /**
     * getFirstImageUrl prefers mContentImg over the first entry of mMultiImg.
     */
    public String mContentImg, mIconUrl;
    public String mVideoUrl;

    public String mApkName, mApkDescriptionUrl, mApkPermissionUrl, mApkPrivacyAgreement, mApkAuthorName, mApkVersionName, mApkPackageSizeMB;

    public ApkInfoHelper.ApkInfo mApkInfo;

    /**
     * Set through setClickListener; exposureStatistics and clickStatistics call it only when it is
     * non-null.
     */
    protected INativeAdClickListener mClickListener;

    public int mCoin;
    public int mNoAdMinute;//无广告时长（分钟）
    public boolean mSecondBidAd; //是否为二次竞价填充的广告
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whichever thread
     * created the ad.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    //视频广告是否播放过
    public boolean hasVideoPlayed = false;

    protected CachedNativeAd(@NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
    }

    /**
     * 广告样式
     */
    public String adStyle() {
        // The order matters: an ad flagged as both a vertical image and a video reports 竖图广告, and
        // an ad with no flag set reports 其他.
        String adStyle;
        if (mIsVerticalImgAd) {
            adStyle = "竖图广告";
        } else if (mIsVerticalVideoAd) {
            adStyle = "竖版视频";
        } else if (mIsVideoAd) {
            adStyle = "横版视频";
        } else if (mIsBigImgAd) {
            adStyle = "横版大图";
        } else if (mIsSmallImgAd) {
            adStyle = "小图";
        } else if (mIsThreeImgAd) {
            adStyle = "三图";
        } else {
            adStyle = "其他";
        }
        return adStyle;
    }

    /**
     * 返回距上次点击经过的秒数
     */
    public long getPassSecondsSinceLastClick() {
        // A zero or negative clickTime means no click, so the method returns 0 instead of the
        // seconds since the epoch.
        if (clickTime <= 0) {
            return 0;
        }

        long time2 = System.currentTimeMillis();
        // Example: a click at 10000 ms with the current time at 12500 ms gives 2 seconds after
        // truncation.
        return (time2 - clickTime) / 1000;
    }

    /**
     * 广告商logo资源
     */
    @IdRes
    @Nullable
    public abstract int getAdvertiserLogo();

    /**
     * 广告商名称
     */
    public String getAdvertiserName() {
        return "";
    }

    /**
     * The default is null, so callers must handle a missing root view.
     */
    @Nullable
    public ViewGroup getRootView(Context context) {
        return null;
    }

    /**
     * 广告事件监听
     */
    public void setClickListener(INativeAdClickListener clickListener) {
        this.mClickListener = clickListener;
    }


    /**
     * Advertiser ids are compared exactly as the config gives them; each of these checks returns
     * false when there is no adPosItem.
     */
    public boolean isGDTNativeAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 8;
    }

    public boolean isFlAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 32;
    }

    public boolean isMIAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 8192;
    }

    public boolean isHwNativeAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 16384;
    }

    public boolean isBrNativeAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 64;
    }

    public boolean isJDAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 1024;
    }

    public boolean isAdMobileAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 131072;
    }

    public boolean isCSJNativeAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 4;
    }

    public boolean isVIVOAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 16;
    }

    public boolean isOPPOAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 128;
    }

    public boolean isLenovoAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 256;
    }

    public boolean isBaiduAd() {
        return mIsBaiDuAd;
    }

    public boolean isSigmobAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 262144;
    }

    public boolean isZuiYouAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 32768;
    }

    public boolean isMNativeAd() {
        if (adPosItem == null) {
            return false;
        }
        return adPosItem.getAdvertiserId() == 4096;
    }

    public View getAdInteractionView(Context context) {
        return null;
    }

    public String getApkSizeMB(long length) {
        return null;
    }

    public boolean isExpressAd() {
        return mIsExpressAd;
    }

    public boolean isAppAd() {
        return mIsAppAd;
    }

    /**
     * 是否为直播间广告
     */
    public boolean isLiveAd() {
        // Advertiser id 4096, the same code isMNativeAd checks, uses the live data's isMLiveAd
        // test; every other id uses isLiveAd.
        if (mLiveAdData == null) return false;
        if (adPosItem.getAdvertiserId() == 4096) {
            return mLiveAdData.isMLiveAd();
        }
        return mLiveAdData.isLiveAd();
    }

    /**
     * 是否为视频广告
     */
    public boolean isNativeVideoAd() {
        return mIsVideoAd;
    }

    /**
     * Empty hook that subclasses override; the advertiser-8 click listeners installed by the bind
     * methods call it with the clicked view.
     */
    public void onNativeAdClick(View clickView) {
    }

    public void onNativeAdExposure(View clickView) {
    }


    /**
     * CallSuper requires an overriding subclass to call this method, so that the shared click
     * setup and cleanup still run.
     */
    @CallSuper
    public void bindView(ViewGroup bindView, int adConfigId) {
        // A null container leaves everything unchanged.
        if (bindView == null) return;
        // Only advertiser id 8 gets a click handler on the whole container; it runs
        // onNativeAdClick first and then reports the click to the analytics auto-track helper.
        if (adPosItem.getAdvertiserId() == 8) {
            bindView.setOnClickListener((v) -> {
                onNativeAdClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick((v));

            });
        } else {
            // findViewById searches all descendants, but removeView only detaches the view when it
            // is a direct child of the container.
            View rootView = bindView.findViewById(R.id.id_gdt_ad_container);
            if (rootView != null) {
                bindView.removeView(rootView);
            }
            // Clearing the listener stops a reused container from keeping the click handler that
            // an earlier advertiser-8 binding set.
            bindView.setOnClickListener(null);
        }
    }

    public void bindView(Activity activity, int adPosId, InterstitialAdCallback adCallback) {
        //暂不支持插屏广告
    }

    public void bindViewWithLenovo(Activity activity, int adPosId) {
    }

    /**
     * Applies the same click binding and cleanup as bindView(ViewGroup, int), for callers that
     * also pass an activity and a position id.
     */
    public void bindView(Activity activity, ViewGroup bindGroupView, int adPosId) {
        if (bindGroupView == null) return;
        if (adPosItem.getAdvertiserId() == 8) {
            bindGroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            View rootView = bindGroupView.findViewById(R.id.id_gdt_ad_container);
            if (rootView != null) {
                bindGroupView.removeView(rootView);
            }
            bindGroupView.setOnClickListener(null);
        }
    }

    /**
     * Same binding and cleanup as the shorter overloads; pageType does not change the logic at
     * this level.
     */
    public void bindView(Activity activity, ViewGroup bindGroupView, int adPosId, int pageType) {
        if (bindGroupView == null) return;
        if (adPosItem.getAdvertiserId() == 8) {
            bindGroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            View rootView = bindGroupView.findViewById(R.id.id_gdt_ad_container);
            if (rootView != null) {
                bindGroupView.removeView(rootView);
            }
            bindGroupView.setOnClickListener(null);
        }
    }

    /**
     * Same advertiser-8 check and cleanup as the bindView overloads, despite the name.
     */
    public void bindBaiduView(Activity activity, ViewGroup bindGroupView, int adPosId) {
        if (bindGroupView == null) return;
        if (adPosItem.getAdvertiserId() == 8) {
            bindGroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            View rootView = bindGroupView.findViewById(R.id.id_gdt_ad_container);
            if (rootView != null) {
                bindGroupView.removeView(rootView);
            }
            bindGroupView.setOnClickListener(null);
        }
    }

    /**
     * CallSuper: an overriding subclass must call this method to keep the shared click setup; minW
     * and minH do not change the logic here.
     */
    @CallSuper
    public void bindViewWithSize(ViewGroup bindView, int minW, int minH, int adConfigId) {
        if (bindView == null) return;
        if (adPosItem.getAdvertiserId() == 8) {
            bindView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            View rootView = bindView.findViewById(R.id.id_gdt_ad_container);
            if (rootView != null) {
                bindView.removeView(rootView);
            }
            bindView.setOnClickListener(null);
        }
    }

    /**
     * 暂不支持
     */
    public void bindViewWithFl(Activity activity, View bindView, List<View> clickViews, int minVideoW, int minVideoH, int adPosId) {
    }

    /**
     * 暂不支持
     */
    public void bindViewWithBKBR(Activity activity, ViewGroup bindView, List<View> clickViews, int adPosId) {
    }

    public void bindViewWithGDT(Activity activity, NativeAdContainer container, MediaView videoView, List<View> clickViews, List<ImageView> ignoreClickViews, int
            adPosId) {
    }

    public void bindViewWithJD(Activity activity, ViewGroup bindView, VideoView videoView, List<View> clickViews, int adPosId) {
    }

    /**
     * CallSuper again; only the shared click binding and cleanup run at this level, and the
     * margins are left to subclasses.
     */
    @CallSuper
    public void bindViewWithMargin(ViewGroup bindView, int marginH, int marginV) {
        if (bindView == null) return;
        if (adPosItem.getAdvertiserId() == 8) {
            bindView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            View rootView = bindView.findViewById(R.id.id_gdt_ad_container);
            if (rootView != null) {
                bindView.removeView(rootView);
            }
            bindView.setOnClickListener(null);
        }
    }

    /**
     * 暂不支持
     */
    public void bindViewWithSigmob(View videoAdContainer, List<ImageView> videoImg, FrameLayout videoContainer, List<View> clickViews, List<View> ignoreClickViews, int
            adPosId) {

    }

    /**
     * 暂不支持
     */
    public void bindViewWithZuiYou(Activity activity, ViewGroup bindView, ViewGroup noAdContainer, List<View> clickViews, int adPosId) {

    }

    /**
     * 曝光时调用
     *
     * @param adPosId
     */
    public void exposureStatistics(int adPosId) {
        // The listener is notified before the log entry and the stat params are written.
        if (null != mClickListener) {
            mClickListener.onExposure(this);
        }
        Trace.d(" 广告曝光了 执行上报问题： " + adPosId);
        LogInfoHelper.getInstance().geneLog(this, "ad_exposure", "1");
        // The values come from isAppAd and isNativeVideoAd at the time of the call, so subclasses
        // must set those flags before the first exposure.
        adPosItem.putStatParam("InteractionType", isAppAd() ? "app" : "landing");
        adPosItem.putStatParam("materialType", isNativeVideoAd() ? "video" : "image");
    }

    /**
     * 点击时调用
     *
     * @param adPosId
     */
    public void clickStatistics(int adPosId) {
        // Unlike the exposure path, the trace line naming the position is written only when a
        // listener exists; the log entry and stat params are written either way.
        if (null != mClickListener) {
            mClickListener.onClick(this);
            Trace.d(" 点击了广告位： " + adPosId);
        }
        //上报
        Trace.d("  执行点击的上报问题： " + adPosId);
        LogInfoHelper.getInstance().geneLog(this, "ad_click", "2");
        adPosItem.putStatParam("InteractionType", isAppAd() ? "app" : "landing");
        adPosItem.putStatParam("materialType", isNativeVideoAd() ? "video" : "image");
        // Stamped after all reporting is done, and read by getPassSecondsSinceLastClick.
        clickTime = System.currentTimeMillis();
    }

    /**
     * Static, so one value is shared by every native ad instance.
     */
    public static void setLastTouchPositionY(float lastTouchPositionY) {
        sLastTouchPositionY = lastTouchPositionY;
    }

    public boolean isNativeThreeImgAd() {
        return mIsThreeImgAd;
    }

    public boolean isNativeSmallImgAd() {
        return mIsSmallImgAd;
    }

    public boolean isNativeVerticalImgAd() {
        return mIsVerticalImgAd;
    }

    public boolean isNativeVerticalVideoAd() {
        return mIsVerticalVideoAd;
    }

    public boolean isVerticalAd() {
        // True for either a vertical image ad or a vertical video ad.
        return isNativeVerticalImgAd() || isNativeVerticalVideoAd();
    }

    public boolean isNativeBigImgAd() {
        return mIsBigImgAd;
    }

    public void addStatisticsParams(String key, String value) {
        if (null != adPosItem) {
            // An empty key or value is dropped instead of being stored, and nothing is stored when
            // adPosItem is null.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                adPosItem.putStatParam(key, value);
            }
        }
    }

    @Nullable
    public String getFirstImageUrl() {
        //优先取内容图，其次取多图中的第一张
        try {
            // Example: with an empty mContentImg and mMultiImg holding [a, b], the method returns
            // a; when both are empty it returns null.
            if (!TextUtils.isEmpty(mContentImg)) {
                return mContentImg;

            } else if (mMultiImg != null && !mMultiImg.isEmpty()) {
                return mMultiImg.get(0);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public View getVideoView(ViewGroup viewGroup) {
        return null;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDes() {
        return mDesc;
    }

    public String getBtnDesc() {
        // Priority: an explicit mBtnDesc first, then 立即下载 for app ads, then 查看详情 for everything
        // else.
        if (!TextUtils.isEmpty(mBtnDesc)) {
            return mBtnDesc;
        }
        if (isAppAd()) {
            return DOWNLOAD_AD_BTN_DESC;
        }
        return DEFAULT_BTN_DESC;

    }

    @Nullable
    public View getVideoView(Context context) {
        return null;
    }


}
