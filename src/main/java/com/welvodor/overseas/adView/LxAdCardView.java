/*
 * Renders one cached native ad in a single card layout and re-hosts the view returned by
 * LXNativeRenderData inside a parent the caller supplies. bindAd builds the click-view list and
 * fills the title, description, button text and developer info. It places either the ad's video
 * view or its image, then calls bindAdToView and finally bindView. cachedAd and clickViews are
 * kept so that releaseAd, run on close or when a different ad is bound, can destroy the ad and
 * strip listeners from the same views. The adContentArea flag sets the height given to the
 * returned container when it is first attached to the parent.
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
import com.lenovo.sdk.ads.nativ.LXNativeRenderData;
import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.callback.INativeAdClickListener;
import com.welvodor.overseas.ad.impl.lxad.LenovoNativeAd;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.Tools;
import com.welvodor.overseas.manager.NativeAdManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LxAdCardView extends FrameLayout implements View.OnClickListener {
    /**
     * When set, this listener receives clicks and close events in place of NativeAdManager, and it
     * makes bindAd flatten the card.
     */
    private AdCardListener clickListener;
    /**
     * Stored by the public setter and read by the private setAdContentArea(ViewGroup) to size the
     * hosted container.
     */
    private boolean adContentArea;
    private CardView rootCard;
    private CachedNativeAd cachedAd;
    private TextView titleView;
    private TextView descText;
    private ImageView closeView;
    private AdDeveloperInfoView authorView;
    private AdDeveloperPrivacyView privacyView;
    private TextView infoAdText;
    private ViewGroup videoContainer;
    private ViewGroup adFrameLayout;
    private ImageView adImage;
    private ImageView logoImage;
    private TextView logoText;
    private TextView logoTvText;
    private FrameLayout videoFrame;
    /**
     * inflate with a root returns that root, so rootView is this view itself.
     */
    private View rootView;
    private FrameLayout logoFrame;
    /**
     * Rebuilt in bindAd before cachedAd is stored, so it is non-null whenever cachedAd is.
     */
    private List<View> clickViews;

    public LxAdCardView(@NonNull Context context) {
        this(context, null);
    }

    protected void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), this);
        videoContainer = findViewById(R.id.ad_video_relativeLayout);
        rootCard = findViewById(R.id.adRootView);
        videoFrame = findViewById(R.id.ad_video_frameLayout);
        titleView = findViewById(R.id.title_view);
        descText = findViewById(R.id.title_desc_view);
        closeView = findViewById(R.id.ad_view_close);
        authorView = findViewById(R.id.ad_author_view);
        privacyView = findViewById(R.id.ad_privacy_view);
        infoAdText = findViewById(R.id.info_ad_tv);
        adFrameLayout = findViewById(R.id.ad_frameLayout);
        adImage = findViewById(R.id.ad_image);
        logoImage = findViewById(R.id.image_logo);
        logoText = findViewById(R.id.tv_logo);
        logoTvText = findViewById(R.id.tv_logo_tv);
        logoFrame = findViewById(R.id.image_logo_frameLayout);
        // The close button is the only view that gets this class as its click listener.
        closeView.setOnClickListener(this);
    }

    public ViewGroup getAdFrameLayoutView() {
        return adFrameLayout;
    }

    protected int getLayoutId() {
        return R.layout.lx_ad_card_view_layout;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Trace.d("view=" + v);
        // Only the close button triggers the close path, but every click still reaches the
        // tracking call.
        if (v.getId() == R.id.ad_view_close) {
            if (clickListener != null) {
                clickListener.onClose();
            } else {
                NativeAdManager.getInstance().onCloseClicked();
            }
            // With no bound ad this does nothing.
            releaseAd();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setAdClickListener(AdCardListener listener) {
        this.clickListener = listener;
    }

    public void setAdContentArea(boolean contentArea) {
        this.adContentArea = contentArea;
    }

    //不可点击
    public void setClickNull(List<View> list) {
        for (View view : list) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
    }

    public LxAdCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This overload is chosen only for a ViewGroup argument; boolean calls reach the public
     * setter. It gives a full-width, bottom-pinned frame 600 dp tall when adContentArea is true
     * and 80 dp tall otherwise.
     */
    private void setAdContentArea(ViewGroup root) {
        int adHeight = 80;
        if (adContentArea) {
            adHeight = 600;
        }
        int height = Tools.dipToPixel(adHeight);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height);
        frameParams.gravity = Gravity.BOTTOM;
        // Set before the container is added, so addView receives these params. bindAd later casts
        // them back to FrameLayout.LayoutParams, so the parent must keep that type.
        root.setLayoutParams(frameParams);
    }

    public LxAdCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here, so the child views exist before bindAd runs.
     */
    public LxAdCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    @SuppressLint("ResourceType")
    public void bindAd(Activity activity, CachedNativeAd cachedNativeAd, ViewGroup parent) {
        // A null ad leaves the current binding untouched.
        if (cachedNativeAd == null) {
            return;
        }
        Trace.d("pare : " + getParent());
        // A fresh list is built on every call and also stored as a tag on videoContainer. Because
        // rootView is this view, the whole card is in the list.
        clickViews = new ArrayList<>();
        clickViews.add(videoContainer);
        clickViews.add(infoAdText);
        clickViews.add(rootView);
        clickViews.add(rootCard);
        clickViews.add(adImage);
        clickViews.add(descText);
        clickViews.add(titleView);
        clickViews.add(videoFrame);
        videoContainer.setTag(R.id.id_common_click_btn_list, clickViews);

        // Rebinding the same ad object keeps it alive. A different one destroys the old ad and
        // clears listeners on the list just built, which holds the same views.
        if (cachedAd != cachedNativeAd) {
            releaseAd();
        }
        // Flattens the card when an external listener owns clicks. A later bind without a listener
        // does not restore it.
        if (this.clickListener != null) {
            rootCard.setCardElevation(0);
            rootCard.setMaxCardElevation(0);
            rootCard.setRadius(0);
        }

        cachedAd = cachedNativeAd;
        AdInfoBean.AdPosItem adPosItem = cachedNativeAd.adPosItem;

        Trace.d("activity=" + activity);
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        Trace.d("adver:" + cachedNativeAd.getAdvertiserName() + ": adId:" + adPosItem.getAdnCodeId() + ":" + cachedNativeAd.mDesc);

        // Title and description fall back to each other. For example, an empty mTitle with mDesc
        // "X" shows "X" in both, and when both are empty a fixed placeholder is shown.
        String title = !TextUtils.isEmpty(cachedNativeAd.mTitle) ? cachedNativeAd.mTitle : cachedNativeAd.mDesc;
        String desc = !TextUtils.isEmpty(cachedNativeAd.mDesc) ? cachedNativeAd.mDesc : cachedNativeAd.mTitle;
        titleView.setText(TextUtils.isEmpty(title) ? "广告是为了更好的激励创作者创作" : title);
        descText.setText(TextUtils.isEmpty(desc) ? "广告是为了更好的激励创作者创作" : desc);
        //按钮描述，显示：查看详情、立即下载
        String btnDesc = "查看详情";
        if (!TextUtils.isEmpty(cachedNativeAd.mBtnDesc)) {
            btnDesc = cachedNativeAd.mBtnDesc;
        }

        // Apk info marks a download ad: grey developer and privacy rows replace the description
        // line, and the default label changes.
        if (cachedNativeAd.mApkInfo != null) {
            authorView.setVisibility(View.VISIBLE);
            privacyView.setVisibility(View.VISIBLE);

            authorView.setNameColor(R.color.color_999);
            privacyView.setThemeColor(R.color.color_999);

            authorView.setData(cachedNativeAd.mApkInfo);
            privacyView.bindData(weakReference, cachedNativeAd.mApkInfo);

            privacyView.setTextSize(10);
            authorView.setTextSize(10);

            descText.setVisibility(GONE);
            btnDesc = "立即下载";
            if (!TextUtils.isEmpty(cachedNativeAd.mBtnDesc)) {
                btnDesc = cachedNativeAd.mBtnDesc;
            }
        } else {
            // Shown again explicitly because an earlier download-ad bind may have hidden it.
            descText.setVisibility(VISIBLE);

            authorView.setVisibility(View.GONE);
            privacyView.setVisibility(View.GONE);
        }

        infoAdText.setText(btnDesc);

        // Only the image logo and its label are shown; the text logo and the logo frame stay
        // hidden.
        logoTvText.setVisibility(GONE);
        logoImage.setVisibility(VISIBLE);
        logoText.setVisibility(VISIBLE);
        logoFrame.setVisibility(GONE);

        logoImage.setImageResource(cachedNativeAd.getAdvertiserLogo());

        // Without an external listener, a click clears the flag through the public setter and
        // always notifies the manager. The hosted container is not resized here.
        cachedNativeAd.setClickListener(new INativeAdClickListener() {
            @Override
            public void onClick(@NonNull CachedNativeAd cachedAd) {
                Trace.d("onClick");
                if (clickListener != null) {
                    clickListener.onClick(cachedAd);
                } else {
                    LxAdCardView.this.setAdContentArea(false);
                    NativeAdManager.getInstance().onAdClicked();
                }
            }
        });

        //显示视频、图片
        if (cachedNativeAd.isNativeVideoAd() || cachedNativeAd.isNativeVerticalVideoAd()) {
            // Video branch: old views are removed first, so only this ad's video view sits in
            // videoFrame.
            videoFrame.removeAllViews();
            adImage.setVisibility(View.GONE);

            Trace.d("adPosItem.getAdvertiserId()=" + adPosItem.getAdvertiserId());
            videoFrame.setVisibility(View.VISIBLE);
            if (videoFrame.getVisibility() == View.VISIBLE) {
                View videoView = cachedNativeAd.getVideoView(activity);
                Trace.d("videoView" + videoView);
                if (videoView != null) {
                    Trace.d("videoView:" + videoView.getParent());

                    // A view can have only one parent, so it is detached first; addView would
                    // otherwise throw.
                    if (videoView.getParent() != null) {
                        ((ViewGroup) videoView.getParent()).removeView(videoView);
                    }
                    videoFrame.addView(videoView);

                    // After addView into a FrameLayout the params are FrameLayout.LayoutParams, so
                    // this cast holds. The video is centred at 72 by 48 dp.
                    FrameLayout.LayoutParams params =
                            (FrameLayout.LayoutParams) videoView.getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    params.height = Tools.dipToPixel(48);
                    params.width = Tools.dipToPixel(72);
                    videoView.setLayoutParams(params);
                }
            }
        } else {
            Trace.d(" 图片展示 =");
            adImage.setVisibility(View.VISIBLE);
            videoFrame.setVisibility(View.GONE);

            // The image load is skipped when there is no live activity.
            if (activity != null && !activity.isDestroyed()) {
                Trace.d("mContentImg" + cachedNativeAd.mContentImg);
                ImageLoader.loadRoundedCornerImage(activity, cachedNativeAd.mContentImg, DeviceUiUtils.dpToPx(4.0F), adImage);
            }
        }

        FrameLayout.LayoutParams bannerParams =
                new FrameLayout.LayoutParams(0, 0);
        // Precondition: only LenovoNativeAd instances can be bound here, and any other
        // CachedNativeAd throws ClassCastException.
        LenovoNativeAd lenovoNativeAd = (LenovoNativeAd) cachedNativeAd;
        LXNativeRenderData lxNativeRenderData = lenovoNativeAd.getLxNativeData();
        if (lxNativeRenderData != null) {
            // Binds onto this view with the click list and 0 by 0 params. The returned view is
            // what gets hosted in parent.
            View adContainer = lxNativeRenderData.bindAdToView((ViewGroup) rootView, clickViews, bannerParams);
            Trace.d("getParent() ：" + adContainer.getParent());
            // Hosting runs only when the container is not already in parent, so rebinding into the
            // same parent keeps the height chosen the first time.
            if (adContainer.getParent() != parent) {
                Trace.d("bindAdToView ：" + adContainer);
                // Clears parent, then empties the container's old parent completely, which removes
                // any siblings there as well.
                parent.removeAllViews();
                if (adContainer.getParent() != null) {
                    ((ViewGroup) adContainer.getParent()).removeAllViews();
                }
                // Sizing happens before addView: 600 dp with the content area on, 80 dp with it
                // off.
                setAdContentArea((ViewGroup) adContainer);
                parent.addView(adContainer);
                FrameLayout.LayoutParams frameParams =
                        (FrameLayout.LayoutParams) adContainer.getLayoutParams();
                frameParams.gravity = Gravity.BOTTOM;
                adContainer.setLayoutParams(frameParams);
            }

        }

        // Called last, after the returned view is hosted, with videoContainer and the ad position
        // from adPosItem.
        cachedNativeAd.bindView(activity, videoContainer, adPosItem.getAdPos());
    }

    private void releaseAd() {
        // Does nothing when no ad is bound. clickViews is non-null here because bindAd sets it
        // before storing cachedAd.
        if (cachedAd != null) {
            cachedAd.adDestroy();
            cachedAd = null;
            setClickNull(clickViews);
        }
    }
}
