/*
 * A card that shows one cached native ad: title, description, button text, advertiser logo, and
 * either a small video or a rounded image. bindAd first releases the previous ad, which destroys
 * it and clears listeners on its clickable views. It then rebuilds the clickable list, fills the
 * texts, registers click and exposure handling on the ad and binds the ad to videoRelativeLayout.
 * Clicks and the close button go to an AdCardListener when one is set, otherwise to
 * NativeAdManager. contentAreaEnabled, set through setAdContentArea, decides whether
 * rootParamsView is shown; updateRootParamsVisibility applies it on exposure and click.
 */
package com.welvodor.overseas.adView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.callback.INativeAdClickListener;
import com.welvodor.overseas.ad.download.ApkInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.Tools;
import com.welvodor.overseas.manager.NativeAdManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 原生组合View
 */
public class AdCardView extends FrameLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView infoTextView;
    private ImageView closeButton;
    private ImageView logoImage;
    private TextView logoText;
    private TextView logoSubText;
    private ImageView adImage;
    private TextView titleDescView;
    private CardView rootCardView;
    private FrameLayout videoFrameLayout;
    private ViewGroup videoRelativeLayout;
    private FrameLayout logoFrameLayout;
    private ViewGroup adFrameLayout;
    /**
     * The ad currently shown; null before the first bind and after releaseAd, which is how
     * releaseAd knows whether there is anything to destroy.
     */
    private CachedNativeAd cachedAd;
    private FrameLayout rootParamsView;
    private AdDeveloperInfoView developerInfoView;
    private AdDeveloperPrivacyView privacyView;
    /**
     * Whether rootParamsView is shown; it also gates the NativeAdManager click report when no
     * listener is set, and is cleared after such a click.
     */
    private boolean contentAreaEnabled;
    /**
     * When set, receives click and close events instead of NativeAdManager, and makes bindAd draw
     * the card flat.
     */
    private AdCardListener adClickListener;
    /**
     * Views registered as clickable for the current ad. The list is rebuilt on each bind and
     * filled only when isMNativeAd() is false, so it can be empty.
     */
    private List<View> clickableViews;

    public AdCardView(@NonNull Context context) {
        this(context, null);
    }

    public AdCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ViewGroup getAdFrameLayoutView() {
        return adFrameLayout;
    }


    /**
     * Every shorter constructor delegates here, so the layout is inflated exactly once however the
     * view is created.
     */
    public AdCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle, int defRes) {
        super(context, attrs, defStyle, defRes);
        initViews(context);
    }
    /**
     * A subclass may return another layout, but it must still contain every id looked up in
     * initViews.
     */
    protected int getLayoutId() {
        return R.layout.ad_card_view_layout;
    }
    @SuppressLint("NonConstantResourceId")
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Trace.d("view=" + v);
        // Only the close button is registered with this listener, in initViews. Any other view
        // falls through to tracking alone. The close path reports the close, then destroys the ad.
        if (v.getId() == R.id.ad_view_close) {
            if(adClickListener != null){
                adClickListener.onClose();
            }else {
                NativeAdManager.getInstance().onCloseClicked();
            }

            releaseAd();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    public void setAdClickListener(AdCardListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void setAdContentArea(boolean enabled) {
        contentAreaEnabled = enabled;
    }

    /**
     * Detaches click and touch listeners from each given view; a null list would throw.
     */
    public void setClickNull(List<View> clickableViews) {
        for (View button : clickableViews) {
            button.setOnClickListener(null);
            button.setOnTouchListener(null);
        }
    }
    /**
     * Does nothing when no ad is bound, so a second call is a no-op. clickableViews is never null
     * here, because bindAd creates the list before it assigns cachedAd.
     */
    private void releaseAd() {
        if (cachedAd != null) {
            cachedAd.adDestroy();
            cachedAd = null;
            setClickNull(clickableViews);
        }
    }
    /**
     * Inflating with this as root makes the layout's views children of the card; the close button
     * is the only view given a listener here.
     */
    protected void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(
                getLayoutId()
                , this);

        videoRelativeLayout = view.findViewById(R.id.ad_video_relativeLayout);
        rootCardView = view.findViewById(R.id.adRootView);
        rootParamsView = view.findViewById(R.id.adRootParamsView);
        videoFrameLayout = view.findViewById(R.id.ad_video_frameLayout);
        titleView = view.findViewById(R.id.title_view);
        titleDescView = view.findViewById(R.id.title_desc_view);
        closeButton = view.findViewById(R.id.ad_view_close);
        developerInfoView = view.findViewById(R.id.ad_author_view);
        privacyView = view.findViewById(R.id.ad_privacy_view);
        infoTextView = view.findViewById(R.id.info_ad_tv);
        adFrameLayout = view.findViewById(R.id.ad_frameLayout);
        adImage = view.findViewById(R.id.ad_image);
        logoImage = view.findViewById(R.id.image_logo);
        logoText = view.findViewById(R.id.tv_logo);
        logoSubText = view.findViewById(R.id.tv_logo_tv);
        logoFrameLayout = view.findViewById(R.id.image_logo_frameLayout);
        closeButton.setOnClickListener(this);
    }

    @SuppressLint("ResourceType")
    public void bindAd(Activity activity, CachedNativeAd mMNativeAd) {
        // A null ad leaves the previous ad and all views untouched.
        if (mMNativeAd == null) {
            return;
        }
        Trace.d("pare : " + getParent());

        // With an external listener the card loses its elevation and rounded corners.
        if (adClickListener != null) {
            rootCardView.setCardElevation(0f);
            rootCardView.setMaxCardElevation(0f);
            rootCardView.setRadius(0f);
        }
        //1.销毁之前的
        // releaseAd runs before the list is rebuilt, so it clears the listeners of the previous
        // ad's list.
        releaseAd();
        clickableViews = new ArrayList<>();
        if (!mMNativeAd.isMNativeAd()) {
            clickableViews.add(videoRelativeLayout);
            clickableViews.add(infoTextView);
            clickableViews.add(rootCardView);
            clickableViews.add(rootParamsView);
            clickableViews.add(adImage);
            clickableViews.add(titleDescView);
            clickableViews.add(titleView);
            clickableViews.add(videoFrameLayout);
            // The list is stored as a tag on videoRelativeLayout, the same view later passed to
            // bindView.
            videoRelativeLayout.setTag(R.id.id_common_click_btn_list, clickableViews);
        }

        //2.赋值新的广告
        cachedAd = mMNativeAd;
        AdInfoBean.AdPosItem adPosItem = mMNativeAd.adPosItem;


        Trace.d("activity=" + activity);
        // Handed to privacyView so it reaches the activity only through a weak reference.
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);

        Trace.d("adver:" + mMNativeAd.getAdvertiserName() + ": adId:" + adPosItem.getAdnCodeId() + ":" + mMNativeAd.mDesc);
        // Title and description fall back to each other, and the fixed text is used only when both
        // are empty. For example, title "" with desc "X" shows "X" in both views.
        String mTitle = !TextUtils.isEmpty(mMNativeAd.mTitle) ? mMNativeAd.mTitle : mMNativeAd.mDesc;
        String mDesc = !TextUtils.isEmpty(mMNativeAd.mDesc) ? mMNativeAd.mDesc : mMNativeAd.mTitle;
        titleView.setText(TextUtils.isEmpty(mTitle) ? "广告是为了更好的激励创作者创作" : mTitle);
        titleDescView.setText(TextUtils.isEmpty(mDesc) ? "广告是为了更好的激励创作者创作" : mDesc);
        // 3.点击按钮赋值
        String btnText = !TextUtils.isEmpty(mMNativeAd.mBtnDesc) ? mMNativeAd.mBtnDesc : "查看详情";
        ApkInfoHelper.ApkInfo apkInfo = mMNativeAd.mApkInfo;
        // With apk info, the developer and privacy rows are shown at size 10 in color_999, and the
        // description is hidden. The button default becomes the download label, although a
        // non-empty mBtnDesc still wins. Without apk info the rows are hidden and the description
        // is shown.
        if (apkInfo != null) {
            developerInfoView.setVisibility(VISIBLE);
            privacyView.setVisibility(VISIBLE);
            developerInfoView.setNameColor(R.color.color_999);
            privacyView.setThemeColor(R.color.color_999);
            developerInfoView.setData(apkInfo);
            privacyView.bindData(activityWeakReference, apkInfo);
            privacyView.setTextSize(10);
            developerInfoView.setTextSize(10);
            titleDescView.setVisibility(GONE);
            btnText = !TextUtils.isEmpty(mMNativeAd.mBtnDesc) ? mMNativeAd.mBtnDesc : "立即下载";
        } else {
            titleDescView.setVisibility(VISIBLE);
            developerInfoView.setVisibility(GONE);
            privacyView.setVisibility(GONE);
        }
        infoTextView.setText(btnText);
        // 4.logo
        logoSubText.setVisibility(GONE);
        logoImage.setVisibility(VISIBLE);
        logoText.setVisibility(VISIBLE);
        logoFrameLayout.setVisibility(GONE);
        logoImage.setImageResource(mMNativeAd.getAdvertiserLogo());

        // With an external listener a click is only forwarded. Otherwise NativeAdManager is told
        // only while contentAreaEnabled is true, after which the flag is cleared and
        // rootParamsView hidden. The report therefore happens at most once until
        // setAdContentArea(true) is called again.
        mMNativeAd.setClickListener(new INativeAdClickListener() {
            @Override
            public void onClick(CachedNativeAd mMNativeAd) {
                Trace.d("onClick");
                if(adClickListener != null){
                    adClickListener.onClick(mMNativeAd);
                } else {
                    if( contentAreaEnabled) {
                        NativeAdManager.getInstance().onAdClicked();
                    }
                    setAdContentArea(false);
                    updateRootParamsVisibility();
                }
            }

            @Override
            public void onExposure(CachedNativeAd mMNativeAd) {
                INativeAdClickListener.super.onExposure(mMNativeAd);
                updateRootParamsVisibility();
            }
        });

        // Done after setClickListener, so the listener is already in place when the ad is bound to
        // the view.
        mMNativeAd.bindView(activity, videoRelativeLayout, adPosItem.getAdPos());

        // 5.媒体类型
        if (mMNativeAd.isNativeVideoAd() || mMNativeAd.isNativeVerticalVideoAd()) {
            // Clears any earlier video before adding the new one, and hides the image.
            videoFrameLayout.removeAllViews();
            adImage.setVisibility(GONE);
            Trace.d("adPosItem.getAdvertiserId()=" + adPosItem.getAdvertiserId());
                videoFrameLayout.setVisibility(VISIBLE);
                // Always true just after the line above, so the video is attached whenever the ad
                // is a video type.
                if (videoFrameLayout.getVisibility() == VISIBLE) {
                    View videoView = mMNativeAd.getVideoView(activity);
                    Trace.d("videoView" + videoView);
                    if (videoView != null) {
                        Trace.d("videoView" + videoView.getParent());
                        // A View can have only one parent, so a video view still attached
                        // elsewhere is detached first; addView would otherwise throw.
                        if (videoView.getParent() != null) {
                            ((ViewGroup) videoView.getParent()).removeView(videoView);
                        }
                        videoFrameLayout.addView(videoView);
                        FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                        // The video is centred and sized 72 dp wide by 48 dp high, converted to
                        // pixels.
                        videoLayoutParams.gravity = Gravity.CENTER;
                        videoLayoutParams.height = Tools.dipToPixel(48f);
                        videoLayoutParams.width = Tools.dipToPixel(72f);
                        videoView.setLayoutParams(videoLayoutParams);
                    }
                }
        } else {
            Trace.d(" 图片展示 =");
            adImage.setVisibility(VISIBLE);
            videoFrameLayout.setVisibility(GONE);
            // The image is loaded only for a live activity, because the loader is tied to it;
            // corners are rounded by 4 dp.
            if (activity != null && !activity.isDestroyed()) {
                Trace.d("mContentImg"+mMNativeAd.mContentImg);
                ImageLoader.loadRoundedCornerImage(activity, mMNativeAd.mContentImg, DeviceUiUtils.dpToPx(4f), adImage);
            }
        }

    }

    /**
     * GONE rather than INVISIBLE, so the hidden area also gives up its space in the layout.
     */
    public void updateRootParamsVisibility() {
        rootParamsView.setVisibility(contentAreaEnabled ? VISIBLE : GONE);
    }
}
