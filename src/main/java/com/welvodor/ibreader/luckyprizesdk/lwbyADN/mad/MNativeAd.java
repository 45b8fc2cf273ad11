/*
 * Adapts one loaded TTNativeAd to the app's CachedNativeAd model. The constructor copies the text,
 * icon, content images and the video and app-download flags from the SDK ad into inherited fields.
 * Both bindView paths store the container, attach a listener that forwards show and click events
 * to exposureStatistics and clickStatistics with the slot position, and register the container
 * with the SDK. onNativeAdClick later replays a click on that stored container. adDestroy releases
 * the SDK ad, so binding must happen before it; the five-argument bindView dereferences the ad
 * outside its try block.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyADN.mad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdListener;
import com.bytedance.msdk.api.nativeAd.TTViewBinder;
import com.welvodor.ibreader.luckyprizesdk.R;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class MNativeAd extends CachedNativeAd {

    /**
     * Container from the most recent bindView; adDestroy does not clear it.
     */
    private ViewGroup attachedViewGroup;
    /**
     * The wrapped SDK ad; it becomes null after adDestroy.
     */
    private TTNativeAd mMTTNativeAd;

    protected MNativeAd(TTNativeAd mNativeAd, @NonNull AdConfigModel.AdPosItem adPosItem) {
        super(adPosItem);
        this.mMTTNativeAd = mNativeAd;
        mTitle = mMTTNativeAd.getTitle();
        mDesc = mMTTNativeAd.getDescription();
        mBtnDesc = mMTTNativeAd.getActionText();
        mIconUrl = mMTTNativeAd.getIconUrl();
        // Prefers the SDK ad's own non-empty rit id and falls back to the parent's value.
        mMRealCodeId = getRealCodeId();


        // image modes 15 and 5 are video ads, 4 is a group of three images
        final int adImgMode = mMTTNativeAd.getAdImageMode();
        // Image modes not matched below leave mContentImg unset and mIsVideoAd unchanged.
        if (adImgMode == 15) {
            mIsVideoAd = true;
            mContentImg = mMTTNativeAd.getImageUrl();
        } else if (adImgMode == 16 || adImgMode == 2 || adImgMode == 3) {
            mContentImg = mMTTNativeAd.getImageUrl();
        } else if (adImgMode == 4) {
            List<String> imgList = mMTTNativeAd.getImageList();
            // Needs at least three URLs. With five, the first three are kept and the first becomes
            // the content image; with two, neither field is set.
            if(null != imgList && !imgList.isEmpty() && imgList.size() >= 3) {
                mMultiImg = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    mMultiImg.add(imgList.get(i));
                }
                mContentImg = imgList.get(0);
            }
        } else if (adImgMode == 5) {
            mIsVideoAd = true;
            mContentImg = mMTTNativeAd.getImageUrl();
        }

        // interaction type 4 is an app download ad
        if (mMTTNativeAd.getInteractionType() == 4) {
            mIsAppAd = true;
        } else {
            mIsAppAd = false;
        }
    }
    private TTViewBinder getViewBinder(int adPos, boolean adClickable)
    {
       mMTTNativeAd.getAdImageMode();
       return null;
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
        // Nulling the ad makes a second call run only super.adDestroy.
        if (null != mMTTNativeAd) {
            mMTTNativeAd.destroy();
            mMTTNativeAd = null;
        }
    }

    @Override
    public void adResume() {
        super.adResume();
        // After adDestroy, only the parent's resume runs.
        if (null != mMTTNativeAd) {
            mMTTNativeAd.resume();
        }
    }


    //自渲染绑定
    @Override
    public void bindView(Activity activity, RecyclerView.ViewHolder holder, final ViewGroup container, final int adPos) {
        // Passes isVRAd as false; the five-argument overload does not read the flag anyway.
        bindView(activity, holder, container, adPos, false);
    }

    @Override
    public void bindView(Activity activity, RecyclerView.ViewHolder holder, final ViewGroup container, final int adPos, boolean isVRAd) {
        mMTTNativeAd.getAdNetworkRitId();

        // Show and click events report the adPos given to this bind call.
        mMTTNativeAd.setTTNativeAdListener(new TTNativeAdListener() {
            @Override
            public void onAdClick() {
                clickStatistics(adPos);
            }

            @Override
            public void onAdShow() {
                exposureStatistics(adPos);
            }
        });
        try {
            // The container is stored before registration, so onNativeAdClick still has a target
            // if registerView throws and the exception is swallowed.
            this.attachedViewGroup = container;
            List<View> clickView = new ArrayList<>();
            clickView.add(container);
            // The container is the only clickable view, and no views are listed for display.
            mMTTNativeAd.registerView(activity, container, clickView, new ArrayList<View>(), getViewBinder(adPos, false));
        } catch (Exception ignored) {}
    }

    /********** begin override interface method **********/
    //自渲染绑定
    @Override
    public void bindView(Activity activity, final ViewGroup container, final int adPos) {
        // The parent bind runs outside the try block, so its exceptions propagate to the caller.
        super.bindView(activity, container, adPos);
        try {
            this.attachedViewGroup = container;
            mMTTNativeAd.setTTNativeAdListener(new TTNativeAdListener() {
                @Override
                public void onAdClick() {
                    clickStatistics(adPos);
                }

                @Override
                public void onAdShow() {
                    exposureStatistics(adPos);
                }
            });

            List<View> clickView = new ArrayList<>();
            clickView.add(container);
            List<View> showView = new ArrayList<>();

            // An optional list of extra views, tagged on the container, joins both the click and
            // show lists. If the tag holds something other than a List, the cast throws, and the
            // exception is caught, so registration is skipped.
            if(container.getTag(R.id.id_m_btn_list) != null) {
                List<View> subView = (List)container.getTag(R.id.id_m_btn_list);
                showView.addAll(subView);
                clickView.addAll(subView);
            }
            // attachedViewGroup equals container at this point.
            mMTTNativeAd.registerView(activity, attachedViewGroup,
                    clickView, showView, getViewBinder(adPos, false));
        }catch (Exception ignored) {}
    }

    @Nullable
    @Override
    public View getVideoView(Activity activity) {
        return super.getVideoView(activity);
    }

    @Override
    public boolean isAdAvailable(Context context) {
        return false;
    }

    @Override
    public String getAdvertiserName() {
        return "M广告";
    }

    @Nullable
    @Override
    public Bitmap getAdvertiserLogo() {
        return null;
    }

    @Nullable
    @Override
    public String getRealCodeId() {
        try{
            // Any Throwable or empty id falls through to the parent's value.
            if (mMTTNativeAd != null && !TextUtils.isEmpty(mMTTNativeAd.getAdNetworkRitId())) {
                return mMTTNativeAd.getAdNetworkRitId();
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
        return super.getRealCodeId();
    }

    /**
     * Does nothing until a bindView has stored a container.
     */
    @Override
    public void onNativeAdClick(View v) {
        // Clicks the stored container even after adDestroy, because that method leaves the field
        // set.
        if(null != attachedViewGroup) {
            attachedViewGroup.performClick();
        }
    }
    /********** end override interface method **********/
}
