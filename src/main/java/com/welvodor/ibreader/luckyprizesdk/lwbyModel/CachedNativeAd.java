/*
 * Base for a native ad held in a cache until it is shown. It stores the creative fields (title,
 * description, images, links), type flags that subclasses set, and click and exposure timing.
 * Every bind method has the same shape: when the position's advertiserId is 8, taps on the
 * container go to the abstract onNativeAdClick; otherwise it removes an earlier ad child view and
 * clears the container's click handler so a subclass can bind again. exposureStatistics and
 * clickStatistics notify the optional click listener and then write a log through AdLogInfoHelper.
 * The lifecycle and download methods are empty defaults for subclasses to override.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welvodor.ibreader.luckyprizesdk.R;
import com.welvodor.ibreader.luckyprizesdk.lwbyCallback.IAppDownloadStatusListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyCallback.INativeAdClickListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyLog.AdLogInfoHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public abstract class CachedNativeAd extends CachedAd {
    public static final String DEFAULT_BTN_DESC = "查看详情";
    public static final String DOWNLOAD_AD_BTN_DESC = "立即下载";

    /**
     * 下载状态回调 下载还未开始
     */
    public static final int DOWNLOAD_STATUS_IDLE = 0;
    /**
     * 下载状态回调 下载中
     */
    public static final int DOWNLOAD_STATUS_ACTIVE = 1;
    /**
     * 下载状态回调 下载暂停
     */
    public static final int DOWNLOAD_STATUS_PAUSE = 2;
    /**
     * 下载状态回调 下载失败
     */
    public static final int DOWNLOAD_STATUS_FAILED = 3;
    /**
     * 下载状态回调 下载完成
     */
    public static final int DOWNLOAD_STATUS_FINISHED = 4;
    /**
     * 下载状态回调 安装完成
     */
    public static final int DOWNLOAD_STATUS_INSTALLED = 5;

    /**
     * Configured button label; when it is empty, getBtnDesc picks a fallback label through
     * isAppAd.
     */
    protected String mBtnDesc;
    public String mTitle;
    public String mDesc;
    public String mContentImg;
    /**
     * Fallback image list; getFirstImageUrl reads only its first entry, and only when mContentImg
     * is empty.
     */
    public List<String> mMultiImg;
    public String mVideoUrl;
    public String mLinkUrl;
    public String mIconUrl;

    public int mOriginalAdPosInStrongOperation; // original position in strong operation
    public int mNoAdMinute;
    public int mCoin;
    // item AD reward desc
    public String mItemAdRewardDesc;
    public String adCategory;

    public String mMRealCodeId;
    public String mExperimentId;
    public String mExperimentConfigValue;
    
    /**
     * Type flags assigned by subclasses and false by default; the base class reads only mIsAppAd,
     * mIsVideoAd and mIsBaiDuAd, through isAppAd, isNativeVideoAd and isBaiduAd.
     */
    protected boolean mIsAppAd;
    protected boolean mIsVideoAd;
    protected boolean mIsExpressAd;
    protected boolean mIsBaiDuAd;
    /**
     * Optional receiver of exposure and click callbacks; when it is null the callbacks are
     * skipped, but the log lines are still written.
     */
    protected INativeAdClickListener mClickListener;
    public Bitmap mBitmap;
    /**
     * Static, so one value is shared by every ad instance and each setLastTouchPositionY call
     * overwrites it.
     */
    private static float sLastTouchPositionY = 0;
    /**
     * Wall-clock millis of the last click; zero or less means no click was recorded, which
     * getPassSecondsSinceLastClick turns into 0.
     */
    public long clickTime;

    public long exposureStartTime; // 广告开始曝光时间
    public long scanTime;//广告曝光时长
    public boolean hasVideoPlayed;//广告视频是否播放

    protected boolean mIsLandScopeApp;

    public int currentIndex;

    protected CachedNativeAd(@NonNull AdConfigModel.AdPosItem adPosItem) {
        super(adPosItem);
    }

    public static void setLastTouchPositionY(float lastTouchPositionY) {
        sLastTouchPositionY = lastTouchPositionY;
    }

    /**
     * 添加埋点参数
     */
    public void addStatisticsParams(String key, String value) {
        // Returns without storing when there is no position item or when key or value is empty, so
        // an empty value cannot overwrite a stored parameter here.
        if (adPosItem == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        adPosItem.putStatParam(key, value);
    }

    /**
     * 判断广告是否可用，各个广告平台广告数据过期时间是不一样的，这里做下统一管理
     */
    public abstract boolean isAdAvailable(Context context);

    /**
     * 查询当前应用是否为app广告
     *
     * @return return true if is app ad
     */
    public boolean isAppAd() {
        return mIsAppAd;
    }

    public String getAdvertiserName() {
        return "";
    }

    @Nullable
    public abstract Bitmap getAdvertiserLogo();

    /**
     * Subclasses must call super before they attach their own views, so the cleanup below runs
     * first.
     */
    @CallSuper
    public void bindView(ViewGroup container, int index) {
        if (container == null) {
            return;
        }

        // For advertiserId 8 the whole container becomes the click target: a tap goes to
        // onNativeAdClick and then to the analytics auto-track helper, and the method returns
        // before any child view is removed.
        if (adPosItem.advertiserId == 8) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return;
        }

        // A container reused for another ad may still hold the child view from the previous
        // binding; removing it keeps two ad views from stacking.
        View existChild = container.findViewById(R.id.id_gdt_ad_container);
        if (existChild != null) {
            container.removeView(existChild);
        }

        // Clears a handler left by an earlier advertiserId 8 binding, so taps on a reused
        // container no longer reach the old ad.
        container.setOnClickListener(null);

    }

    /**
     * Runs the same advertiserId 8 check and cleanup as bindView(ViewGroup, int); overrides must
     * call super.
     */
    @CallSuper
    public void bindViewWithMargin(ViewGroup container, int index, int margin) {
        if (container == null) {
            return;
        }

        if (adPosItem.advertiserId == 8) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return;
        }

        View existChild = container.findViewById(R.id.id_gdt_ad_container);
        if (existChild != null) {
            container.removeView(existChild);
        }

        container.setOnClickListener(null);
    }

    /**
     * Runs the same advertiserId 8 check and cleanup as bindView(ViewGroup, int); overrides must
     * call super.
     */
    @CallSuper
    public void bindViewWithSize(ViewGroup container, int index, int width, int height) {
        if (container == null) {
            return;
        }

        if (adPosItem.advertiserId == 8) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return;
        }

        View existChild = container.findViewById(R.id.id_gdt_ad_container);
        if (existChild != null) {
            container.removeView(existChild);
        }

        container.setOnClickListener(null);
    }

    public void bindView(Activity activity, ViewGroup container, int index) {
        if (container == null) {
            return;
        }

        if (adPosItem.advertiserId == 8) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return;
        }

        View existChild = container.findViewById(R.id.id_gdt_ad_container);
        if (existChild != null) {
            container.removeView(existChild);
        }

        container.setOnClickListener(null);
    }

    public void bindView(Activity activity, RecyclerView.ViewHolder holder, ViewGroup container, int index) {
        if (container == null) {
            return;
        }

        if (adPosItem.advertiserId == 8) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return;
        }

        View existChild = container.findViewById(R.id.id_gdt_ad_container);
        if (existChild != null) {
            container.removeView(existChild);
        }

        container.setOnClickListener(null);
    }

    public void bindView(Activity activity, RecyclerView.ViewHolder holder, ViewGroup container, int index, boolean isInUnInterceptRecyclerView) {
        if (container == null) {
            return;
        }

        if (adPosItem.advertiserId == 8) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return;
        }

        View existChild = container.findViewById(R.id.id_gdt_ad_container);
        if (existChild != null) {
            container.removeView(existChild);
        }

        container.setOnClickListener(null);

    }

    @CallSuper
    public void adDestroy() {

    }
    
    public void adResume() {

    }

    public void adPause() {

    }


    public void changeDownloadStatus() {

    }

    public void setAppDownloadStatusListener(IAppDownloadStatusListener listener) {

    }

    /**
     * The base returns 0, equal to DOWNLOAD_STATUS_IDLE; the status constants run from 0 (idle) to
     * 5 (installed).
     */
    public int getDownloadStatus() {
        return 0;
    }

    /**
     * The base returns 0, since no progress is tracked at this level.
     */
    public int getDownloadProgress() {
        return 0;
    }

    protected void exposureStatistics(int adPos) {
        // The listener is told first; the log line below is written whether or not a listener is
        // set.
        if (mClickListener != null) {
            mClickListener.onExposure(this);
        }

        AdLogInfoHelper.getInstance().geneLog(this, "1", "1");
    }

    protected void clickStatistics(int adPos) {
        if (mClickListener != null) {
            mClickListener.onClick(this);
        }

        // Differs from the exposure log only in the last argument passed to geneLog.
        AdLogInfoHelper.getInstance().geneLog(this, "1", "2");
    }

    public abstract void onNativeAdClick(View v);


    public boolean matchAppName(String appName) {
        if (TextUtils.isEmpty(appName)) {
            return false;
        }

        // Carries on when at least one of title or description is non-empty.
        if (TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mDesc)) {
            return false;
        }

        // Title and description are joined with a four-underscore separator, lowercased, and
        // searched for the lowercased appName. For example, title "Foo Reader", description "Read
        // books" and appName "READER" give "foo reader____read books", which contains "reader", so
        // the result is true.
        String regex = mTitle + "____" + mDesc;
        regex = regex.toLowerCase();

        if (regex.contains(appName.toLowerCase())) {
            return true;
        }
        return false;
    }

    public boolean isBaiduAd() {
        return mIsBaiDuAd;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setClickListener(INativeAdClickListener listener) {
        mClickListener = listener;
    }

    @Nullable
    public String getFirstImageUrl() {
        // Prefers mContentImg, then the first list entry (which may itself be null), and otherwise
        // returns null; any Throwable raised while reading is printed and also yields null.
        try {
            if (!TextUtils.isEmpty(mContentImg)) {
                return mContentImg;
            }
            if (mMultiImg != null && !mMultiImg.isEmpty()) {
                return mMultiImg.get(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isMNativeAd() {
        if (adPosItem == null) {
            return false;
        }
        // Only an advertiserId of exactly 4096 counts; a missing position item yields false.
        return adPosItem.advertiserId == 4096;
    }

    public long getPassSecondsSinceLastClick() {
        // With no click recorded this returns 0, not the seconds since the epoch.
        if (clickTime <= 0) {
            return 0;
        }

        long currentTime = System.currentTimeMillis();
        // Integer division truncates: a click 12,500 ms ago gives 12.
        return (currentTime - clickTime) / 1000;
    }


    public @Nullable
    View getVideoView(Activity activity) {
        // The default has no video view, so callers must handle null.
        return null;
    }

    public boolean isNativeVideoAd() {
        return mIsVideoAd;
    }

    public void cacheLogReport(String message) {
        // Only errorMsg is set; the other EventResult fields stay 0 when the result goes to the
        // crash-event log.
        EventResult result = new EventResult();
        result.setErrorMsg(message);
        AdLogInfoHelper.getInstance().generateCrashEventLog("999", result);
    }

    public String getBtnDesc() {
        // 如果有配置，优先使用拿配置的值
        if (!TextUtils.isEmpty(mBtnDesc)) {
            return mBtnDesc;
        }
        // The fallback goes through isAppAd() rather than the field, so a subclass that overrides
        // isAppAd also changes the label: app ads get the download label and others get the
        // view-details label.
        return isAppAd() ? DOWNLOAD_AD_BTN_DESC : DEFAULT_BTN_DESC;
    }
}
