/*
 * Wraps one TTFeedAd as a CachedNativeAd. The constructor copies title, description, button text,
 * icon and image URLs, and works out whether the ad is a video or an app download. bindView
 * registers the container and any tagged button views with the SDK, turning its click and show
 * events into clickStatistics and exposureStatistics calls. Download events arrive in an SDK
 * listener and are stored in mCurrentStatus and mDownloadProgress. From there they are pushed to
 * the app's IAppDownloadStatusListener. A logo bitmap is decoded once in the background and shared
 * by all instances.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyADN.csjad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.welvodor.ibreader.luckyprizesdk.R;
import com.welvodor.ibreader.luckyprizesdk.lwbyCallback.IAppDownloadStatusListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.ApplicationData;

import java.util.ArrayList;
import java.util.List;

public class CsjNativeAd extends CachedNativeAd {

    private TTFeedAd mTtFeedAd;
    private ViewGroup attachedViewGroup;
    private boolean mIsBindView;
    private IAppDownloadStatusListener mDownloadStatusListener;

    /**
     * Reads every display field once here, so later changes inside the TTFeedAd are not reflected;
     * it also starts the shared logo decode.
     */
    public CsjNativeAd(TTFeedAd ad, AdConfigModel.AdPosItem adPosItem) {
        super(adPosItem);
        mTtFeedAd = ad;
        mTitle = mTtFeedAd.getTitle();
        mDesc = mTtFeedAd.getDescription();
        mBtnDesc = mTtFeedAd.getButtonText().trim();
        TTImage icon = mTtFeedAd.getIcon();
        if(icon != null && icon.isValid()) {
            mIconUrl = icon.getImageUrl();
        }
        // 5: 横版视频, 15: 竖版视频
        mIsVideoAd = (mTtFeedAd.getImageMode() == 5 ||
                mTtFeedAd.getImageMode() == 15);

        mIsAppAd = mTtFeedAd.getInteractionType() == 4; // AD_INTERACTION_TYPE_DOWNLOAD：应用下载

        // Three or more images are treated as a three-image ad and only the first three are used;
        // one or two images as a single large image taken from index 0.
        List list = mTtFeedAd.getImageList();

        if(list != null && !list.isEmpty()) {
            if (list.size() >= 3) { // 三图广告
                mMultiImg = new ArrayList<String>();
                for (int i = 0; i < 3; ++i) {
                    TTImage img = (TTImage) list.get(i);
                    if (img != null ) {
                        mMultiImg.add(img.getImageUrl());
                    }
                }
                // The content image is the second collected URL when at least two were collected,
                // otherwise the first. For example, if list entry 0 is null, the collected URLs
                // come from entries 1 and 2, and entry 2 becomes the content image.
                mContentImg = (mMultiImg.size() < 2 ? mMultiImg.get(0):mMultiImg.get(1));
            } else { // 大图广告
                TTImage image = (TTImage) list.get(0);
                if(image != null) {
                    mContentImg = image.getImageUrl();
                }
            }
        }

        decodeLogo();
    }
    //-------------------------下载相关
    private int mCurrentStatus; // 0-non start|idle, 1-downloading, 2-paused, 3-failed, 4-finished, 5-installed
    /**
     * Percent of bytes downloaded, truncated to an int; written only by ttAppDownloadListener
     * together with mCurrentStatus.
     */
    private int mDownloadProgress;

    /**
     * Static, so the decode state and bitmap are shared by every CsjNativeAd; the flag stops a
     * second decode from starting while one is running.
     */
    private static boolean sIsLogoIniting;
    private static Bitmap sAdvertiserLogo;

    /**
     * Returns at once if a decode is in flight or the bitmap exists. Otherwise it decodes the logo
     * resource on the AsyncTask background thread, so sAdvertiserLogo may still be null right
     * after this returns.
     */
    private static void decodeLogo() {
        if(sIsLogoIniting || sAdvertiserLogo != null) {
            return ;
        }
        sIsLogoIniting = true;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                sAdvertiserLogo = BitmapFactory.decodeResource(ApplicationData.globalContext.getResources(), R.mipmap.lwby_breader_ad_logo_csj);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared on the main thread once the background decode ends, so a later
                // getAdvertiserLogo can start a new decode if the bitmap is null or recycled.
                sIsLogoIniting = false;
            }
        }.execute();
    }

    /**
     * The listener receives the values already stored, so it sees the same numbers as
     * getDownloadStatus and getDownloadProgress.
     */
    private void notifyAppDownloadStatusChanged() {
        if(mDownloadStatusListener != null) {
            mDownloadStatusListener.onStatusChanged(getDownloadStatus(), getDownloadProgress());
        }
    }

    @Override
    public boolean isAdAvailable(Context context) {
        // Video ads count as available without any image; otherwise a content image URL or a
        // non-empty image list is needed. && binds tighter than ||, so the last two tests form one
        // condition.
        return this.isNativeVideoAd() || !TextUtils.isEmpty(mContentImg)
                || mMultiImg != null && !mMultiImg.isEmpty();
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
        try {
            if(mTtFeedAd != null) {
                mTtFeedAd.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            cacheLogReport(e.getMessage());
        }
        // With the listener dropped, a later setAppDownloadStatusListener no longer attaches one
        // to the SDK ad.
        ttAppDownloadListener = null;
    }

    @Override
    public void bindView(ViewGroup adContainer, int adPos) {
        super.bindView(adContainer, adPos);
        if(adContainer == null) {
            return ;
        }

        try {
            attachedViewGroup = adContainer;
            //可以被点击的view
            List<View> clickViews = new ArrayList<>();
            clickViews.add(adContainer);

            // Set before registering so the first onAdShow after this bind reports exposure once.
            // Later show events are ignored until the ad is bound again.
            mIsBindView = true;
            List<View> btnList = new ArrayList<View>();
            if(adContainer.getTag(R.id.id_csj_btn_list) != null) {
                btnList.addAll((List<View>)adContainer.getTag(R.id.id_csj_btn_list));
            }

            mTtFeedAd.registerViewForInteraction(adContainer, clickViews, btnList,
                    new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                            clickStatistics(adPos);
                        }

                        @Override
                        public void onAdShow(TTNativeAd ttNativeAd) {
                            if(mIsBindView) {
                                exposureStatistics(adPos);
                                mIsBindView = false;
                            }
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                            clickStatistics(adPos);
                        }
                    });

        } catch (Throwable e) {
            e.printStackTrace();
            cacheLogReport(e.getMessage());
        }
    }

    @Override
    public void changeDownloadStatus() {
        // Hands the request to the SDK's download controller; when the ad returns no controller
        // nothing happens.
        if(mTtFeedAd != null && mTtFeedAd.getDownloadStatusController() != null) {
            mTtFeedAd.getDownloadStatusController().changeDownloadStatus();
        }
    }

    @Override
    @Nullable
    public Bitmap getAdvertiserLogo() {
        // Returns the cached bitmap only while it is usable. Otherwise it starts a decode and
        // returns null, so callers must handle a missing logo until the background task finishes.
        if(sAdvertiserLogo != null && !sAdvertiserLogo.isRecycled()) {
            return sAdvertiserLogo;
        }
        decodeLogo();
        return null;
    }

    @Override
    public String getAdvertiserName() {
        return "穿山甲广告";
    }

    @Override
    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    @Override
    public int getDownloadStatus() {
        return mCurrentStatus;
    }

    @Override
    @Nullable
    public View getVideoView(Activity activity) {
        try {
            // The SDK's own view is returned only for video ads; image ads and any exception give
            // null.
            if(this.isNativeVideoAd() && mTtFeedAd != null) {
                return mTtFeedAd.getAdView();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            cacheLogReport(e.getMessage());
        }
        return null;
    }

    @Override
    public void onNativeAdClick(View view) {
        // Re-sends a click to the bound container, so a tap on another view goes through the
        // container's click handling; before any bind this does nothing.
        if(attachedViewGroup != null) {
            attachedViewGroup.performClick();
        }
    }

    @Override
    public void setAppDownloadStatusListener(IAppDownloadStatusListener listener) {
        // The SDK listener is attached here, not at construction, so download callbacks begin only
        // once a status listener is set. Storing the app listener after attaching still works,
        // since notify reads the field at callback time.
        if(ttAppDownloadListener != null) {
            mTtFeedAd.setDownloadListener(ttAppDownloadListener);
        }
        mDownloadStatusListener = listener;
    }

    /**
     * Translates each SDK callback into the status codes listed at mCurrentStatus, stores progress
     * and forwards both to the app listener.
     */
    private TTAppDownloadListener ttAppDownloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
            mCurrentStatus = 0;
            notifyAppDownloadStatusChanged();
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            mCurrentStatus = 1;
            // Computed in float and truncated: 250 of 1000 bytes gives 0.25 * 100 = 25, and 999 of
            // 1000 gives 99, not 100.
            mDownloadProgress = (int)((float)currBytes/totalBytes * 100.f);
            notifyAppDownloadStatusChanged();
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            mCurrentStatus = 2;
            mDownloadProgress = (int)((float)currBytes/totalBytes * 100.f);
            notifyAppDownloadStatusChanged();
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            mCurrentStatus = 3;
            mDownloadProgress = (int)((float)currBytes/totalBytes * 100.f);
            notifyAppDownloadStatusChanged();
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            mCurrentStatus = 4;
            // Finished and installed force progress to 100, since these callbacks carry no current
            // byte count.
            mDownloadProgress = 100;
            notifyAppDownloadStatusChanged();
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            mCurrentStatus = 5;
            mDownloadProgress = 100;
            notifyAppDownloadStatusChanged();
        }
    };

    @Override
    public void bindView(Activity activity, ViewGroup adContainer, int adPos) {
        super.bindView(activity, adContainer, adPos);
        if(adContainer == null) {
            return ;
        }

        try {
            attachedViewGroup = adContainer;
            //可以被点击的view
            List<View> clickViews = new ArrayList<>();
            clickViews.add(adContainer);

            mIsBindView = true;
            List<View> btnList = new ArrayList<View>();
            if(adContainer.getTag(R.id.id_csj_btn_list) != null) {
                btnList.addAll((List<View>)adContainer.getTag(R.id.id_csj_btn_list));
            }

            mTtFeedAd.registerViewForInteraction(adContainer, clickViews, btnList,
                    new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                            clickStatistics(adPos);
                        }

                        @Override
                        public void onAdShow(TTNativeAd ttNativeAd) {
                            if(mIsBindView) {
                                exposureStatistics(adPos);
                                mIsBindView = false;
                            }
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                            clickStatistics(adPos);
                        }
                    });

        } catch (Throwable e) {
            e.printStackTrace();
            cacheLogReport(e.getMessage());
        }
    }
}
