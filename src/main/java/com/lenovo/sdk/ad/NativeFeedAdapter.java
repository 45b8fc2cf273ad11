/*
 * Adapts a loaded DMNativeAd to the NativeAdCallback interface. The constructor caches the ad's
 * material, and the getters read from it, returning an empty string, zero or null when it is
 * absent. All three createView overloads go through bindContainer, which wraps the caller's view
 * in an LXContainer and registers clicks with the SDK. Bid outcomes go to the SDK ad, and destroy
 * releases it. After that, bid calls, getECPM and click registration skip the SDK step, while the
 * material getters still answer.
 */
package com.lenovo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.domob.sdk.common.code.DMAdBiddingCode;
import com.domob.sdk.platform.interfaces.nativead.DMFeedMaterial;
import com.domob.sdk.platform.interfaces.nativead.DMNativeAd;
import com.lenovo.sdk.mc.LXContainer;

import java.util.List;

public class NativeFeedAdapter implements NativeAdCallback {

    /**
     * Null after destroy, and each use below checks for that.
     */
    public DMNativeAd nativeAd;
    /**
     * Stays null when the constructor is given a null ad.
     */
    public DMFeedMaterial material;
    public boolean exposed = false;
    public AdEventListener listener;
    /**
     * The wrapper view that bindContainer returns. It is cleared in destroy.
     */
    public LXContainer adContainer;

    public NativeFeedAdapter(DMNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        if (nativeAd != null) {
            this.material = nativeAd.getNativeResponse();
        }
    }

    @Override
    public void onExposed() {
    }

    @Override
    public View createView(ViewGroup adContainer, List<View> clickViews) {
        return this.bindContainer(adContainer, clickViews);
    }

    @Override
    public View createView(ViewGroup container, List<View> clickViews, View videoContainer,
                           FrameLayout.LayoutParams videoLayoutParams, FeedLayoutParams feedLayoutParams) {
        // The video and layout parameters are ignored. Binding works the same as in the
        // two-argument overload.
        return this.bindContainer(container, clickViews);
    }

    @Override
    public View createView(ViewGroup container, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        return this.bindContainer(container, clickViews);
    }


    @Override
    public void onBidStart(int tmax) {
    }

    @Override
    public void notifyBidSuccess(int bidECPM, int twinECPM) {
        if (this.nativeAd != null) {
            // Only the winning price is passed on. The second price is not used.
            this.nativeAd.biddingSuccess(bidECPM);
        }
    }

    @Override
    public void notifyBidFailed(int twinECPM, int price, String errMsg) {
        if (this.nativeAd != null) {
            // The SDK always receives the floor-price reason code, whatever price and message are
            // passed in.
            this.nativeAd.biddingFailed(twinECPM, DMAdBiddingCode.FLOOR_PRICE_OVERSHOOT);
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void clearListener(AdEventListener listener) {

    }

    @Override
    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDownloadListener(AdAction adAction) {

    }

    @Override
    public boolean isExposed() {
        return this.exposed;
    }

    @Override
    public void onResumeAd() {

    }

    /**
     * 绑定广告容器
     */
    public final View bindContainer(ViewGroup adContainer,
                                    List<View> clickViews) {

        // A null container throws instead of returning a view.
        if (adContainer == null) {
            throw new RuntimeException("原生自渲染绑定view是null!");
        }

        if (adContainer instanceof LXContainer) {
            this.adContainer = (LXContainer) adContainer;
            // 移除渲染的view
            if (this.adContainer.getChildCount() > 0) {
                // The child's parent is this same container, so removeAllViews drops every child.
                // Only the first child is added back, now filling the container.
                View target = this.adContainer.getChildAt(0);
                ((ViewGroup) target.getParent()).removeAllViews();
                this.adContainer.addView(target, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            // 使用外置容器来承载view
            this.adContainer = new LXContainer(adContainer.getContext());
            if (adContainer.getParent() != null) {
                ((ViewGroup) adContainer.getParent()).removeView(adContainer);
            }
            this.adContainer.addView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (nativeAd != null) {
            Activity act = ActivityUtil.getActivity(adContainer.getContext());
            // The SDK registers the caller's own container, not the wrapper. The activity is
            // looked up from that container's context.
            nativeAd.registerNativeAdInteraction(act,
                    adContainer, clickViews, new NativeInteractionListener(this));
        }

        return this.adContainer;
    }


    @Override
    public int getAdStyle() {
        if (this.material == null) {
            return 0;
        }
        // Material type 2 maps to 5 when picture width exceeds height, otherwise 4. Type 4 maps to
        // 8 when container height exceeds width, otherwise 7. Every other type maps to 0. The size
        // getters below return 0, so each difference is 0, and type 2 gives 4 while type 4 gives
        // 7.
        switch (this.material.getMaterialType()) {
            case 2:
                if (getPictureWidth() - getPictureHeight() > 0) {
                    return 5;
                } else {
                    return 4;
                }

            case 4:
                // 竖版广告
                if (getContainerHeight() - getContainerWidth() > 0) {
                    return 8;
                } else {
                    return 7;
                }
            default:
                return 0;
        }
    }

    @Override
    public int getPictureWidth() {
        return 0;
    }

    @Override
    public int getPictureHeight() {
        return 0;
    }

    /**
     * 获取视频广告容器宽
     */
    public int getContainerWidth() {
        return 0;
    }

    /**
     * 获取视频广告容器高
     */
    public int getContainerHeight() {
        return 0;
    }


    @Override
    public void setBidECPM(int bidECPM) {
    }

    @Override
    public void destroy() {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
            // Clearing the field after destroy makes a second destroy call skip the SDK.
            this.nativeAd = null;
        }
        this.adContainer = null;
    }

    @Override
    public AppMiitInfo getAppMiitInfo() {
        // Only action type 2 material gets app details. Every other case returns null.
        if (this.material != null && this.material.getAdActionType() == 2) {
            AppInfo appInfo = new AppInfo();
            try {
                appInfo.appName = this.material.getAppName();
                appInfo.appVersion = this.material.getAppVersion();
                appInfo.appDeveloper = this.material.getAppDeveloper();
                appInfo.appSize = this.material.getAppSize();
                appInfo.appPermissionUrl = this.material.getAppPermissionUrl();
                appInfo.appPrivacyUrl = this.material.getAppPrivacyUrl();
                appInfo.desc = getDesc();
                appInfo.appIntroductionUrl = this.material.getAppIntroductionUrl();
                return appInfo;
            } catch (Throwable ignore) {
                // If a getter throws, the partly filled AppInfo is still returned, with desc set
                // again.
                appInfo.desc = getDesc();
            }
            return appInfo;
        }
        return null;
    }

    @Override
    public int getAppStatus() {
        return 0;
    }

    @Override
    public String getDesc() {
        if (this.material == null) {
            return "";
        }
        return this.material.getDesc();
    }

    @Override
    public int getECPM() {
        if (nativeAd != null) {
            return (int) nativeAd.getBidPrice();
        }
        return 0;
    }

    @Override
    public String getIconUrl() {
        if (this.material == null) {
            return "";
        }
        // For action type 2 the ad logo URL serves as the icon. Other types have no icon.
        if (this.material.getAdActionType() == 2) {
            return this.material.getAdLogoUrl();
        }
        return "";
    }

    @Override
    public List<String> getImgList() {
        if (this.material != null) {
            List<String> items = this.material.getImgUrlList();
            // An empty list becomes null, so callers get null both when there is no material and
            // when there are no images.
            return !items.isEmpty() ? items : null;
        }
        return null;
    }

    /**
     * 图片地址,单张使用这个
     */
    @Override
    public String getImgUrl() {
        // Unlike getImgList, any failure while reading the list falls back to the empty string.
        try {
            if (this.material != null) {
                List<String> items = this.material.getImgUrlList();
                if (!items.isEmpty()) {
                    return items.get(0);
                }
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    @Override
    public int getInteractionType() {
        // Action type 2 is reported as interaction type 1, and everything else as 0.
        if (this.material != null && this.material.getAdActionType() == 2) {
            return 1;
        }
        return 0;
    }

    /**
     * AdLogo
     */
    @Override
    public String getLogoUrl() {
        if (this.material == null) {
            return "";
        }
        return this.material.getAdLogoUrl();
    }


    @Override
    public View getMediaView(Context context) {
        // autoPlay defaults to true.
        return this.getMediaView(context, true);
    }

    @Override
    public View getMediaView(Context context, boolean autoPlay) {
        return null;
    }

    /**
     * 视频时长
     */
    @Override
    public int getVideoDuration() {
        return 0;
    }

    /**
     * 获取播放位置
     */
    @Override
    public int getVideoCurrentPosition() {
        return 0;
    }


    @Override
    public void resumeDownload() {

    }


    @Override
    public void setVideoMute(boolean mute) {

    }

    /**
     * 获取下载进度
     */
    @Override
    public int getProgress() {
        return 0;
    }

    /**
     * 获取标题
     */
    @Override
    public String getTitle() {
        if (this.material == null) {
            return "";
        }
        // For action type 2 the app name is used as the title instead of the material title.
        if (this.material.getAdActionType() == 2) {
            return this.material.getAppName();
        }
        return this.material.getTitle();
    }

    @Override
    public void pauseDownload() {

    }
}
