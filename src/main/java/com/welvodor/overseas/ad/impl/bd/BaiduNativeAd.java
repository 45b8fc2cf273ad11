/*
 * Turns a Baidu NativeResponse into the shared cached native ad model. The constructor copies
 * text, images, app details and layout flags out of the response. The bind methods register a
 * container with the SDK so exposure and click statistics are recorded for the given ad position.
 * The response also supplies the bid price, a rendered video view and a shake view, and it
 * receives win and loss reports.
 */
package com.welvodor.overseas.ad.impl.bd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.download.ApkInfoHelper;
import com.welvodor.overseas.ad.impl.baidu.BRBaiduS2SBiddingResponse;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BaiduNativeAd extends CachedNativeAd {

    /**
     * Set once in the constructor; availability, binding and bid reports each check it for null.
     */
    private NativeResponse mNativeResponse;

    private boolean isBidding = false;
    private BRBaiduS2SBiddingResponse.Bid[] bids;

    public BaiduNativeAd(NativeResponse nativeReponse, AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        try {
            this.mNativeResponse = nativeReponse;
            // Only for action type 2 are the app name, version, publisher and links read, both
            // into fields and into an ApkInfo object.
            if (nativeReponse.getAdActionType() == 2) {
                mApkDescriptionUrl = nativeReponse.getAppFunctionLink();
                mApkVersionName = nativeReponse.getAppVersion();
                mApkAuthorName = nativeReponse.getPublisher();
                mApkName = nativeReponse.getBrandName();
                mApkPermissionUrl = nativeReponse.getAppPermissionLink();
                mApkPrivacyAgreement = nativeReponse.getAppPrivacyLink();

                mApkInfo = new ApkInfoHelper.ApkInfo();
                mApkInfo.setAppName(mApkName);
                mApkInfo.setVersionName(mApkVersionName);
                mApkInfo.setApkDescriptionUrl(mApkDescriptionUrl);
                mApkInfo.setAuthorName(mApkAuthorName);
                mApkInfo.setPrivacyUrl(mApkPrivacyAgreement);
                mApkInfo.setPermissionUrl(mApkPermissionUrl);
            }
            mDesc = nativeReponse.getDesc();
            mTitle = nativeReponse.getTitle();
            mContentImg = nativeReponse.getImageUrl();
            mMultiImg = nativeReponse.getMultiPicUrls();
            mIconUrl = nativeReponse.getIconUrl();

            // Without a main image, the cover falls back to the picture list: the second picture
            // when there are two or more, otherwise the first. E.g. three pictures pick index 1,
            // one picture picks index 0.
            if (TextUtils.isEmpty(mContentImg) && mMultiImg != null && !mMultiImg.isEmpty()) {
                mContentImg = mMultiImg.get(mMultiImg.size() >= 2 ? 1 : 0);
            }
            // The response's own image URL is checked, so a cover taken from the picture list does
            // not mark a big-image ad.
            mIsVideoAd = !TextUtils.isEmpty(nativeReponse.getVideoUrl());
            mIsBigImgAd = !TextUtils.isEmpty(nativeReponse.getImageUrl());
            // Taller-than-wide marks the ad as vertical, and video takes precedence over image.
            // E.g. 720x1280 with a video URL sets only mIsVerticalVideoAd.
            if (nativeReponse.getMainPicHeight() > nativeReponse.getMainPicWidth()) {
                if (mIsVideoAd) {
                    mIsVerticalVideoAd = true;
                } else if (mIsBigImgAd) {
                    mIsVerticalImgAd = true;
                }
            }

            // Three or more pictures mark a three-image layout, whatever the other flags say.
            if (mMultiImg != null && mMultiImg.size() >= 3) {
                mIsThreeImgAd = true;
            }
            mIsAppAd = nativeReponse.isNeedDownloadApp();
            mIsBaiDuAd = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public boolean adAvailable() {
        if (mNativeResponse == null) {
            return false;
        }
        // The SDK decides availability against the application context taken from the initializer
        // singleton.
        return mNativeResponse.isAdAvailable(AdSdkInitializer.getInstance().getApplication());
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
    }

    @Override
    public void bindBaiduView(Activity activity, ViewGroup view, final int adPos) {
        super.bindBaiduView(activity, view, adPos);
        try {
            if (mNativeResponse == null) {
                return;
            }
            // The whole container is the click area. Extra creative views come from a List of
            // Views in the container's tag under id_common_click_btn_list; any other tag type
            // fails the cast and is caught below.
            List<View> clickViews = new ArrayList<>();
            clickViews.add(view);
            List<View> creativeViews = new ArrayList<>();
            if (view.getTag(R.id.id_common_click_btn_list) != null) {
                creativeViews.addAll((List<View>) view.getTag(R.id.id_common_click_btn_list));
            }

            // On exposure, statistics are recorded and the impression is reported on the same
            // container; a click only records statistics.
            mNativeResponse.registerViewForInteraction(view, clickViews, creativeViews, new NativeResponse.AdInteractionListener() {
                @Override
                public void onADExposed() {
                    exposureStatistics(adPos);
                    mNativeResponse.recordImpression(view);
                }

                @Override
                public void onADExposureFailed(int i) {

                }

                @Override
                public void onAdClick() {
                    clickStatistics(adPos);
                }

                @Override
                public void onAdUnionClick() {

                }

                @Override
                public void onADStatusChanged() {

                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void bindView(ViewGroup view, final int adPos) {
        // This variant takes no Activity; its registration matches the other two bind methods,
        // apart from a null check before the impression is recorded.
        super.bindView(view, adPos);
        try {
            if (mNativeResponse == null) {
                return;
            }

            List<View> clickViews = new ArrayList<>();
            clickViews.add(view);
            List<View> creativeViews = new ArrayList<>();
            if (view.getTag(R.id.id_common_click_btn_list) != null) {
                creativeViews.addAll((List<View>) view.getTag(R.id.id_common_click_btn_list));
            }

            mNativeResponse.registerViewForInteraction(view, clickViews, creativeViews, new NativeResponse.AdInteractionListener() {
                @Override
                public void onADExposed() {
                    exposureStatistics(adPos);
                    // The response is re-checked here before the impression is recorded.
                    if (mNativeResponse != null) {
                        mNativeResponse.recordImpression(view);
                    }
                }

                @Override
                public void onADExposureFailed(int i) {

                }

                @Override
                public void onAdClick() {
                    clickStatistics(adPos);
                }

                @Override
                public void onAdUnionClick() {

                }

                @Override
                public void onADStatusChanged() {

                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public int getAdvertiserLogo() {
        return R.mipmap.ad_logo_baidu;
    }

    @Override
    public void bindView(Activity activity, ViewGroup view, final int adPos) {
        // This variant takes an Activity. After the base call it registers the container the same
        // way bindBaiduView does.
        super.bindView(activity, view, adPos);
        try {
            if (mNativeResponse == null) {
                return;
            }

            List<View> clickViews = new ArrayList<>();
            clickViews.add(view);
            List<View> creativeViews = new ArrayList<>();
            if (view.getTag(R.id.id_common_click_btn_list) != null) {
                creativeViews.addAll((List<View>) view.getTag(R.id.id_common_click_btn_list));
            }

            mNativeResponse.registerViewForInteraction(view, clickViews, creativeViews, new NativeResponse.AdInteractionListener() {
                @Override
                public void onADExposed() {
                    exposureStatistics(adPos);
                    mNativeResponse.recordImpression(view);
                }

                @Override
                public void onADExposureFailed(int i) {

                }

                @Override
                public void onAdClick() {
                    clickStatistics(adPos);
                }

                @Override
                public void onAdUnionClick() {

                }

                @Override
                public void onADStatusChanged() {

                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public String getAdvertiserName() {
        return "百度广告";
    }

    @Override
    public double getECPM() {
        double ecpm = 0;
        try {
            // A null response throws inside the try and yields 0; e.g. "260" gives 260.0 and an
            // empty string gives 0.
            String ecpmStr = mNativeResponse.getECPMLevel();
            if (TextUtils.isEmpty(ecpmStr)) {
                return ecpm;
            }
            double ecpmD = Double.parseDouble(ecpmStr);
            if (ecpmD < 0) {
                ecpm = 0;
            } else {
                ecpm = Double.parseDouble(ecpmStr);
            }
        } catch (Throwable ignored) {
        }

        return ecpm;
    }

    @Nullable
    @Override
    public View getVideoView(Context context) {
        try {
            // Builds a new SDK video view on every call and renders the response into it. It
            // returns null if anything throws, so callers must handle null.
            XNativeView nativeView = new XNativeView(context);
            nativeView.setNativeItem(mNativeResponse);
            nativeView.render();
            return nativeView;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    public void setBidECPM(final int bidECPM) {

    }


    public View getShakeView() {
        if (mNativeResponse == null) {
            return null;
        }
        // The cast assumes the response is an XAdNativeResponse; any other implementation throws
        // ClassCastException to the caller.
        XAdNativeResponse response = (XAdNativeResponse) mNativeResponse;
        if (response == null) {
            return null;
        }
        // The shake view is rendered at 80 by 80, and its dismiss event is ignored.
        return response.renderShakeView(80, 80, new NativeResponse.AdShakeViewListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public void reportBiddingLossResult(double winnerCpm, int lossReason, int adnId) {
        if (mNativeResponse != null) {
            LinkedHashMap<String, Object> lossMap = new LinkedHashMap<>();
            // The fixed code 203 is sent regardless of lossReason and winnerCpm.
            lossMap.put("reason", String.valueOf(BaiduBiddingS2SUtils.BaiduBiddingLossReason.BIDDING_FAIL));
            mNativeResponse.biddingFail(lossMap, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean flag, String success, HashMap<String, Object> failed) {
                }
            });
        }
    }

    @Override
    public void reportBiddingWinResult(double winnerCpm, double secPrice) {
        if (mNativeResponse != null) {
            LinkedHashMap<String, Object> winMap = new LinkedHashMap<>();
            // Baidu receives secPrice as the settlement price; e.g. winnerCpm 40 and secPrice 35
            // sends "35.0".
            winMap.put("ecpm", String.valueOf(secPrice));
            mNativeResponse.biddingSuccess(winMap, new BiddingListener() {
                @Override
                public void onBiddingResult(boolean flag, String success, HashMap<String, Object> failed) {
                }
            });
        }
    }
}
