/*
 * Wraps one SDK native ad item as a cached native ad. The constructor copies its text, image URLs,
 * download details and format flags into inherited fields. The bind methods register an event
 * listener and hand the chosen views to the SDK through onExposed. SDK click and exposure events
 * become the inherited click and exposure statistics for the ad position. mAdData is the shared
 * state: once adDestroy clears it, adAvailable is false and binding and view lookup do nothing.
 */
package com.welvodor.overseas.ad.impl.flad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.download.ApkInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.maplehaze.adsdk.nativ.NativeAdData;

import java.util.ArrayList;
import java.util.List;

public class FlNativeAd extends CachedNativeAd {

    /**
     * Null when construction got a null item, and again after adDestroy; every method checks it
     * before calling into the SDK.
     */
    private NativeAdData mAdData;


    public FlNativeAd(NativeAdData adData, AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        try {
            // Stamped before anything else, so the cache age starts when the wrapper is built,
            // even if a later getter throws.
            this.mCreateTime = SystemClock.elapsedRealtime();
            this.mAdData = adData;
            // mAdData is assigned before this first getter. A null item therefore throws here and
            // is caught below, leaving mAdData null so adAvailable returns false; any fields set
            // before a throw keep their values.
            this.mTitle = adData.getTitle();
            this.mDesc = adData.getDesc();
            this.mContentImg = adData.getImgUrl();
            this.mIconUrl = adData.getIconUrl();

            // 广告交互类型（1 为下载类）
            if (mAdData.getInteractType() == 1) {
                mBtnDesc = "立即下载";
                mIsAppAd = true;

                // 解析下载信息
                mApkDescriptionUrl = mAdData.getAppInfoUrl();
                mApkVersionName = mAdData.getAppVersion();
                mApkAuthorName = mAdData.getPublisher();
                mApkName = mAdData.getAppName();
                mApkPermissionUrl = mAdData.getPermissionUrl();
                mApkPrivacyAgreement = mAdData.getPrivacyUrl();
                // The same download values are also bundled into one ApkInfo object held in the
                // inherited field.
                mApkInfo = new ApkInfoHelper.ApkInfo();
                mApkInfo.setAppName(mApkName);
                mApkInfo.setVersionName(mApkVersionName);
                mApkInfo.setApkDescriptionUrl(mApkDescriptionUrl);
                mApkInfo.setAuthorName(mApkAuthorName);
                mApkInfo.setPrivacyUrl(mApkPrivacyAgreement);
                mApkInfo.setPermissionUrl(mApkPermissionUrl);
            }

            // A native type other than the two handled cases leaves every format flag false.
            // Direction type is read inside each branch, so a vertical flag is only ever set
            // together with its matching video or big-image flag.
            int type = mAdData.getNativeType();
            switch (type) {
                case 1:     // 视频广告
                {
                    mIsVideoAd = true;
                    int videoType = mAdData.getDirectionType();
                    if (videoType == 1) {
                        // 竖版视频广告
                        mIsVerticalVideoAd = true;
                    }
                }
                    break;
                case 0:  {
                    mIsBigImgAd = true;

                    int type_ = mAdData.getDirectionType();
                    if (type_ == 1) {
                        // 竖版大图广告
                        mIsVerticalImgAd = true;
                    }
                }
                break;

                default:
            }

        } catch (Throwable t) {
            // Construction never throws to the caller; the wrapper keeps whatever state it
            // reached.
            t.printStackTrace();
        }
    }

    @Override
    public boolean adAvailable() {
        if (mAdData == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
        if (mAdData != null) {
            mAdData.destroy();
            // Clearing the reference turns later availability checks, binds and view lookups into
            // no-ops, and stops a second adDestroy from destroying the SDK item twice.
            mAdData = null;
        }
    }

    @Override
    public void adResume() {
        super.adResume();
        if (mAdData != null) {
            mAdData.resume();
        }
    }

    @Override
    public void bindView(Activity activity, ViewGroup viewGroup, int material_type) {
        super.bindView(activity, viewGroup, material_type);
        if (mAdData == null) {
            return;
        }

        // Only click and exposure feed statistics; the other events are just logged. The listener
        // is registered before onExposed is called below.
        mAdData.registerNativeItemListener(new NativeAdData.NativeAdItemListener() {
            @Override
            public void onInstalled() {
                Trace.d("onInstalled");
            }

            @Override
            public void onADClicked() {
                flAdClick();
            }

            @Override
            public void onADExposed() {
                flAdExposure();
            }

            @Override
            public void onADClosed() {
                Trace.d("onADClosed");
            }

            @Override
            public void onProgressUpdate(int i) {
                Trace.d("onProgressUpdate: " + i);
            }

            @Override
            public void onDownloadFinished() {
                Trace.d("onDownloadFinished");
            }

            @Override
            public void onDownloadFailed() {
                Trace.d("onDownloadFailed");
            }

            @Override
            public void onCancel() {
                Trace.d("onCancel");
            }

            @Override
            public void onStop() {
                Trace.d("onStop");
            }

            @Override
            public void onVideoPlayComplete() {
                Trace.d("onVideoPlayComplete");
            }

            @Override
            public void onVideoPlayStart() {
                Trace.d("onVideoPlayStart");
            }

            @Override
            public void onVideoPlayError(int i) {
                Trace.d("onVideoPlayError" + i);
            }
        });

        List<View> views = new ArrayList<>();
        // The container may carry a preset list of clickable views under this tag id. Without one,
        // the whole container is the only view passed on. The tag value is cast to a List of View
        // without a type check.
        List<View> temp = (List<View>) viewGroup.getTag(R.id.id_common_click_btn_list);
        if (temp != null) {
            views.addAll(temp);
        } else {
            views.add(viewGroup);
        }
        Trace.d(views.toString());
        // The same list goes in both view-list arguments; for example, with no tag both are a
        // one-element list holding viewGroup.
        mAdData.onExposed(viewGroup, views, views);
    }

    /**
     * 绑定视图
     */
    @Override
    public void bindViewWithFl(Activity activity, View view, List<View> mClickViewList, int templateType, int width, int height) {
        super.bindViewWithFl(activity, view, mClickViewList, templateType, width, height);
        if (mAdData == null) {
            return;
        }

        // Unlike bindView, every event other than click and exposure is ignored without logging.
        mAdData.registerNativeItemListener(new NativeAdData.NativeAdItemListener() {
            @Override
            public void onInstalled() {

            }

            @Override
            public void onADClicked() {
                flAdClick();
            }

            @Override
            public void onADExposed() {
                flAdExposure();
            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onProgressUpdate(int i) {

            }

            @Override
            public void onDownloadFinished() {

            }

            @Override
            public void onDownloadFailed() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onVideoPlayComplete() {

            }

            @Override
            public void onVideoPlayStart() {

            }

            @Override
            public void onVideoPlayError(int i) {

            }
        });

        // The caller's click list is used as-is for both list arguments, with no fallback to the
        // view itself.
        mAdData.onExposed(view, mClickViewList, mClickViewList);
    }

    /**
     * Called from either listener. Without an ad position item there is no position to attribute,
     * so nothing is recorded.
     */
    public void flAdClick() {
        if (adPosItem == null) {
            return;
        }
        clickStatistics(adPosItem.getAdPos());
    }

    public void flAdExposure() {
        if (adPosItem == null) {
            return;
        }
        exposureStatistics(adPosItem.getAdPos());
    }

    @Nullable
    @Override
    @SuppressLint("ResourceType")
    public int getAdvertiserLogo() {
        return R.mipmap.ad_logo_fl;
    }

    @Nullable
    @Override
    public ViewGroup getRootView(Context context) {
        if (mAdData != null) {
            return mAdData.getAdRootView(context);
        }

        return null;
    }

    @Nullable
    @Override
    public View getVideoView(Context context) {
        // Any exception from the SDK is swallowed and treated like having no video view, so
        // callers only need a null check.
        try {
            if (mAdData != null) {
                View videoView = mAdData.getVideoView(context);
                if (videoView != null) {
                    return videoView;
                }
            }
        } catch (Exception e) {
        }

        return null;
    }
}
