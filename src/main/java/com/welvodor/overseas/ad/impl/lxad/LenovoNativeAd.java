/*
 * Wraps one native render-data object from the ad SDK as a cached native ad. The constructor
 * copies its title, description, icon, app-download details and layout flags into the base-class
 * fields once, so later reads use those copies. Both bind methods attach the same event and media
 * listeners to that object: exposure and click go to the base-class statistics with the given ad
 * position, and video events are only logged. Availability needs the object plus the base
 * cache-time check, and destroy, resume, eCPM and the media view are passed on to it.
 */
package com.welvodor.overseas.ad.impl.lxad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lenovo.sdk.ads.LXError;
import com.lenovo.sdk.ads.nativ.LXNativeAppInfo;
import com.lenovo.sdk.ads.nativ.LXNativeEventListener;
import com.lenovo.sdk.ads.nativ.LXNativeMediaListener;
import com.lenovo.sdk.ads.nativ.LXNativeRenderData;
import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.download.ApkInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.ArrayList;
import java.util.List;

public class LenovoNativeAd extends CachedNativeAd {

    /**
     * Set only by the constructor, which reads from it with no null check, so it must be non-null
     * when the ad is built. Every later method checks it for null, except getECPM, which catches
     * the failure instead.
     */
    private LXNativeRenderData mLxNativeData;

    protected LenovoNativeAd(LXNativeRenderData mLxNativeData, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        this.mLxNativeData = mLxNativeData;

        mTitle = mLxNativeData.getTitle();
        mDesc = mLxNativeData.getDescription();
        mIconUrl = mLxNativeData.getIconUrl();
        //广告类型--1:应用下载
        int interactionType = mLxNativeData.getInteractionType();
        LXNativeAppInfo nativeAppInfo = mLxNativeData.getNativeAppInfo();
        // When there is no app info, all the APK fields and mApkInfo stay at their base-class
        // defaults. Otherwise the same values are copied both into the separate fields and into
        // one ApkInfo object.
        if (nativeAppInfo != null) {
            mApkDescriptionUrl = nativeAppInfo.getDescriptionUrl();
            mApkVersionName = nativeAppInfo.getVersionName();
            mApkAuthorName = nativeAppInfo.getAuthorName();
            mApkName = nativeAppInfo.getAppName();
            mApkPermissionUrl = nativeAppInfo.getPermissionsUrl2();
            mApkPrivacyAgreement = nativeAppInfo.getPrivacyAgreementUrl();
            mApkInfo = new ApkInfoHelper.ApkInfo();
            mApkInfo.setAppName(mApkName);
            mApkInfo.setAuthorName(mApkAuthorName);
            mApkInfo.setVersionName(mApkVersionName);
            mApkInfo.setApkDescriptionUrl(mApkDescriptionUrl);
            mApkInfo.setPrivacyUrl(mApkPrivacyAgreement);
            mApkInfo.setPermissionUrl(mApkPermissionUrl);
        }
        // Material types not listed here, for example 6, set no layout flag and leave mContentImg
        // unset.
        switch (mLxNativeData.getMaterialType()) {
            case 1:
            case 2:
            case 5://此处按照大图处理
                mIsBigImgAd = true;
                mContentImg = mLxNativeData.getImgUrl();
                break;
            case 3://组图
                mIsThreeImgAd = true;
                mMultiImg = new ArrayList<>();
                List<String> imgUrlLists = mLxNativeData.getImgList();
                // A group-image ad always gets a list, but it stays empty if the SDK returns null
                // or no URLs. When URLs exist, the first one also becomes mContentImg, so with
                // three URLs the content image is the first of them.
                if (imgUrlLists != null && !imgUrlLists.isEmpty()){
                    mMultiImg.addAll(imgUrlLists);
                    mContentImg = imgUrlLists.get(0);
                }
                break;
            case 4://竖版多媒体
                // Sets the big-image flag too, so any check for a big-image ad also matches a
                // vertical one.
                mIsVerticalImgAd = true;
                mIsBigImgAd = true;
                mContentImg = mLxNativeData.getImgUrl();
                break;
            // The video types set no content image, so the icon fallback below can only use
            // whatever mContentImg already held.
            case 8://横版视频
                mIsVideoAd = true;
                break;
            case 7://竖版视频
                mIsVerticalVideoAd = true;
                mIsVideoAd = true;
                break;
        }
        if (interactionType == 1) {
            mIsAppAd = true;
        } else {
            mIsAppAd = false;
        }

        // When the icon URL is empty, the content image takes its place. For example, a material
        // type 1 ad with an empty icon shows its getImgUrl() image as the icon.
        if (TextUtils.isEmpty(mIconUrl)) {
            mIconUrl = mContentImg;
        }
    }

    @Override
    public boolean adAvailable() {
        if (mLxNativeData == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
        Trace.d("ad_ad", "lenovo ----adDestroy");
        if (mLxNativeData != null) {
            mLxNativeData.destroy();
        }
    }

    @Override
    public void adPause() {
        super.adPause();
    }

    @Override
    public void adResume() {
        super.adResume();
        if (mLxNativeData != null) {
            // An exception from the SDK's onResume is printed and swallowed, so the base-class
            // resume has already run and the caller is not interrupted.
            try {
                mLxNativeData.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void bindView(Activity activity, ViewGroup viewGroup, final int adPos) {
        super.bindView(activity, viewGroup, adPos);
        if (mLxNativeData == null) {
            Trace.d("mLxNativeData: is null ");
            return;
        } else {
            Trace.d("加载联想广告:   ");
        }
        mLxNativeData.setNativeEventListener(new LXNativeEventListener() {
            @Override
            public void onStatusChanged() {

            }

            @Override
            public void onADExposed() {
                exposureStatistics(adPos);
            }

            @Override
            public void onADClicked() {
                clickStatistics(adPos);

            }

            @Override
            public void onError(LXError lxError) {

            }
        });
        mLxNativeData.setNativeMediaListener(new LXNativeMediaListener() {
            @Override
            public void onVideoStart() {
                Trace.d("onVideoStart");
            }

            @Override
            public void onVideoPause() {
                Trace.d("onVideoPause");
            }

            @Override
            public void onVideoResume() {
                Trace.d("onVideoResume");
            }

            @Override
            public void onVideoComplete() {
                Trace.d("onVideoComplete");
            }

            @Override
            public void onVideoError(LXError lxError) {
                // The error message and code are only logged and are not passed on to any
                // callback.
                Trace.d("onVideoError" + lxError.getErrorMsg() + " code:" + lxError.getErrorCode());
            }
        });
    }

    @Override
    public void bindViewWithLenovo(Activity activity, final int adPos) {
        super.bindViewWithLenovo(activity, adPos);
        if (mLxNativeData == null) {
            Trace.d("mLxNativeData: is null ");
            return;
        } else {
            Trace.d("mLxNativeData:  广告");
        }
        mLxNativeData.setNativeEventListener(new LXNativeEventListener() {
            @Override
            public void onStatusChanged() {

            }

            @Override
            public void onADExposed() {
                exposureStatistics(adPos);
            }

            @Override
            public void onADClicked() {
                clickStatistics(adPos);

            }

            @Override
            public void onError(LXError lxError) {

            }
        });
        mLxNativeData.setNativeMediaListener(new LXNativeMediaListener() {
            @Override
            public void onVideoStart() {
                Trace.d("onVideoStart");
            }

            @Override
            public void onVideoPause() {
                Trace.d("onVideoPause");
            }

            @Override
            public void onVideoResume() {
                Trace.d("onVideoResume");
            }

            @Override
            public void onVideoComplete() {
                Trace.d("onVideoComplete");
            }

            @Override
            public void onVideoError(LXError lxError) {
                Trace.d("onVideoError" + lxError.getErrorMsg() + " code:" + lxError.getErrorCode());
            }
        });
    }

    @SuppressLint("ResourceType")
    @Override
    public @Nullable
    int getAdvertiserLogo() {
        return R.mipmap.ad_logo_lenovo;
    }

    public LXNativeRenderData getLxNativeData() {
        return mLxNativeData;
    }

    @Override
    public double getECPM() {
        // Any Throwable, including the one thrown when the data object is null, falls back to the
        // base-class eCPM.
        try {
            return mLxNativeData.getECPM();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.getECPM();
    }

    @Override
    public @Nullable
    View getVideoView(Context context) {
        // Returns null when there is no data object. Otherwise it returns the SDK media view built
        // with the given context.
        if (mLxNativeData == null) {
            Trace.d("ad_ad", "lenovo ----SDK video 为null");
            return null;
        }
        return mLxNativeData.getMediaView(context);
    }
}
