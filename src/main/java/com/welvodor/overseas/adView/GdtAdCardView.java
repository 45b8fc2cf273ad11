/*
 * Renders one cached native ad inside an inflated card, either in a three-image layout or in a
 * single image-or-video layout. bindAd destroys any ad bound earlier and fills texts, logos and
 * images from the new ad's fields. It then collects the views that count as ad clicks, passes them
 * with the container to bindViewWithGDT, and registers click and exposure callbacks. Close and
 * click events go to an AdCardListener when one is set, otherwise to the NativeAdManager
 * singleton. The adContentArea flag is shared by setAdContentArea, the click callback and
 * refreshContentArea, which shows or hides the rootParamsView strip.
 */
package com.welvodor.overseas.adView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.util.Tools;
import com.welvodor.overseas.manager.NativeAdManager;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GdtAdCardView extends RelativeLayout implements View.OnClickListener {
    /**
     * When set, this listener receives clicks and close events instead of NativeAdManager, and it
     * makes bindAd flatten the card.
     */
    private AdCardListener clickListener;
    /**
     * Stored by setAdContentArea and applied only by refreshContentArea. The click callback resets
     * it to false after a click.
     */
    private boolean adContentArea;
    private NativeAdContainer adContainer;
    private CardView rootCard;
    private FrameLayout rootParamsView;
    /**
     * The ad currently bound. releaseAd destroys and nulls it, so it is non-null only from bindAd
     * until a close or the next bind.
     */
    private CachedNativeAd cachedAd;
    private RelativeLayout oneLayout;
    private TextView titleView;
    private TextView descText;
    private ImageView closeView;
    private AdDeveloperInfoView authorView;
    private AdDeveloperPrivacyView privacyView;
    private TextView infoAdText;
    /**
     * The MediaView that bindViewWithGDT receives as its video slot. It is shown and emptied only
     * for video ads.
     */
    private MediaView videoClickContainer;
    private ImageView adImage;
    private ImageView logoImage;
    private TextView logoText;

    /*  三图样式     */
    private RelativeLayout threeAdContainer;
    private ImageView cardClickImage;//主图
    private ImageView multiImage2;//图2
    private ImageView multiImage3;//图3
    private AdDeveloperInfoView threeAuthorView;
    private AdDeveloperPrivacyView threePrivacyView;
    private TextView threeDetailText;
    private ImageView threeLogoImage;
    private TextView threeLogoText;

    public GdtAdCardView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Returns the NativeAdContainer that bindAd passes to bindViewWithGDT.
     */
    public ViewGroup getAdFrameLayoutView() {
        return adContainer;
    }

    /**
     * Layout inflated into this view by initViews. Every findViewById there expects an id from
     * this layout.
     */
    protected int getLayoutId() {
        return R.layout.gdt_ad_card_view_layout;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        Trace.d("view=" + view);
        // Only the close button uses this listener, so other views never take this branch. They
        // only reach the tracking call below.
        if (view.getId() == R.id.gdt_ad_view_close) {
            if (clickListener != null) {
                clickListener.onClose();
            } else {
                NativeAdManager.getInstance().onCloseClicked();
            }
            // Runs after the listener or manager has been told of the close. With no bound ad it
            // does nothing.
            releaseAd();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setAdClickListener(AdCardListener listener) {
        this.clickListener = listener;
    }

    public void setAdContentArea(boolean contentArea) {
        this.adContentArea = contentArea;
    }

    /**
     * Strips click and touch listeners from each view before the list goes to bindViewWithGDT. An
     * empty list does nothing.
     */
    public void setClickNull(List<View> list) {
        for (View view : list) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
    }

    public GdtAdCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Does nothing when no ad is bound. Otherwise it destroys the ad and clears the container's
     * listeners so they no longer act for the old ad.
     */
    private void releaseAd() {
        if (cachedAd != null) {
            cachedAd.adDestroy();
            cachedAd = null;
            adContainer.setOnClickListener(null);
            adContainer.setOnTouchListener(null);
        }
    }


    protected void initViews(Context context) {
        // Inflates with this view as root, so the layout's children become children of this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        adContainer = findViewById(R.id.gdt_ad_video_relativeLayout);
        rootCard = findViewById(R.id.adRootView);
        rootParamsView = findViewById(R.id.adRootParamsView);
        oneLayout = findViewById(R.id.gdt_one_layout_view);
        titleView = findViewById(R.id.gdt_title_view);
        descText = findViewById(R.id.gdt_title_desc_view);
        closeView = findViewById(R.id.gdt_ad_view_close);
        authorView = findViewById(R.id.gdt_ad_author_view);
        privacyView = findViewById(R.id.gdt_ad_privacy_view);
        infoAdText = findViewById(R.id.gdt_info_ad_tv);
        ViewGroup adFrameLayout = findViewById(R.id.gdt_ad_frameLayout);
        videoClickContainer = findViewById(R.id.gdt_video_click_container);
        adImage = findViewById(R.id.gdt_ad_image);
        logoImage = findViewById(R.id.gdt_image_logo);
        logoText = findViewById(R.id.gdt_tv_logo);
        // The close button is the only view that gets this class as its click listener.
        closeView.setOnClickListener(this);

        //三图
        threeAdContainer = findViewById(R.id.gdt_three_ad_container);
        cardClickImage = findViewById(R.id.gdt_card_click_container);
        multiImage2 = findViewById(R.id.gdt_card_m_img_2);
        multiImage3 = findViewById(R.id.gdt_card_m_img_3);
        threeAuthorView = findViewById(R.id.gdt_three_ad_author_view);
        threePrivacyView = findViewById(R.id.gdt_three_ad_privacy_view);
        threeDetailText = findViewById(R.id.gdt_three_detail_ad_tv);
        threeLogoImage = findViewById(R.id.gdt_image_three_logo);
        threeLogoText = findViewById(R.id.gdt_tv_three_logo);
    }

    public GdtAdCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here, so the child views are found before any setter or bindAd can
     * run.
     */
    public GdtAdCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    @SuppressLint({"ResourceType", "ClickableViewAccessibility"})
    public void bindAd(Activity activity, CachedNativeAd cachedNativeAd) {
        // A null ad leaves any earlier binding in place.
        if (cachedNativeAd == null) {
            return;
        }
        // Destroys the previous bind's ad before the new one is stored, because the card is reused
        // rather than recreated.
        releaseAd();
        // Flattens the card when an external listener owns clicks. Nothing here restores the
        // elevation or radius for a later bind without a listener.
        if (clickListener != null) {
            rootCard.setCardElevation(0);
            rootCard.setMaxCardElevation(0);
            rootCard.setRadius(0);
        }

        cachedAd = cachedNativeAd;
        AdInfoBean.AdPosItem adPosItem = cachedNativeAd.adPosItem;

        Trace.d("activity=" + activity);
        // The privacy views receive the activity only through this weak reference.
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        Trace.d("adver:" + cachedNativeAd.getAdvertiserName() + ": adId:" + adPosItem.getAdnCodeId() + ":" + cachedNativeAd.mDesc);
        Trace.d("isNativeThreeImgAd:" + cachedNativeAd.isNativeThreeImgAd() + ": adId:" + adPosItem.getAdnCodeId() + ":" + cachedNativeAd.mDesc);

        // Which views go into this list depends on the layout. They are cleared of old listeners
        // and then passed to bindViewWithGDT as the ad's click views.
        List<View> clickViews = new ArrayList<>();
        if (cachedNativeAd.isNativeThreeImgAd()) {
            clickViews.add(threeAdContainer);
            clickViews.add(threeDetailText);
            clickViews.add(rootCard);
            clickViews.add(rootParamsView);
            clickViews.add(cardClickImage);
            clickViews.add(multiImage2);
            clickViews.add(multiImage3);
            //清除这些视图上已有的点击事件
            setClickNull(clickViews);

            oneLayout.setVisibility(View.GONE);
            threeAdContainer.setVisibility(View.VISIBLE);

            // Default button text, replaced by mBtnDesc whenever that is non-empty.
            String desc = "查看详情";
            if (!TextUtils.isEmpty(cachedNativeAd.mBtnDesc)) {
                desc = cachedNativeAd.mBtnDesc;
            }

            // Apk info marks a download ad: the developer and privacy rows show in white and the
            // default label changes. A non-empty mBtnDesc still wins in both cases.
            if (cachedNativeAd.mApkInfo != null) {
                threeAuthorView.setVisibility(View.VISIBLE);
                threePrivacyView.setVisibility(View.VISIBLE);

                threeAuthorView.setNameColor(R.color.white);
                threePrivacyView.setThemeColor(R.color.white);

                threeAuthorView.setData(cachedNativeAd.mApkInfo);
                threePrivacyView.bindData(weakReference, cachedNativeAd.mApkInfo);

                threePrivacyView.setTextSize(10);
                threeAuthorView.setTextSize(10);

                desc = "立即下载";
                if (!TextUtils.isEmpty(cachedNativeAd.mBtnDesc)) {
                    desc = cachedNativeAd.mBtnDesc;
                }
            } else {
                threeAuthorView.setVisibility(View.GONE);
                threePrivacyView.setVisibility(View.GONE);
            }
            threeDetailText.setText(desc);
            threeLogoImage.setVisibility(View.VISIBLE);
            threeLogoText.setVisibility(View.VISIBLE);
            threeLogoImage.setImageResource(cachedNativeAd.getAdvertiserLogo());

            List<String> multiImgUrls = cachedNativeAd.mMultiImg;
            // With no image URLs no images are loaded, but the ad is still bound below.
            // Image loads are skipped for a null or destroyed activity.
            if (multiImgUrls != null && multiImgUrls.size() > 0
                    && activity != null && !activity.isDestroyed()) {
                // Index 0 goes to the main image and 1 and 2 to the extra slots. Any index from 3
                // up falls back to the main image, so with four URLs the fourth load replaces the
                // first picture.
                for (int i = 0; i < multiImgUrls.size(); i++) {
                    ImageView multiImageView = cardClickImage;
                    if (i == 1) {
                        multiImageView = multiImage2;
                    } else if (i == 2) {
                        multiImageView = multiImage3;
                    }

                    String pic = multiImgUrls.get(i);
                    Trace.d("ad_ad", "大奖列表 三图url:" + pic);
                    ImageLoader.loadRoundedCornerImage(activity, pic, DeviceUiUtils.dpToPx(4.0F), multiImageView);
                }
            }
        } else {
            // Single layout: the three-image block is hidden and its own set of click views is
            // used.
            oneLayout.setVisibility(View.VISIBLE);
            threeAdContainer.setVisibility(View.GONE);
            clickViews.add(oneLayout);
            clickViews.add(infoAdText);
            clickViews.add(descText);
            clickViews.add(rootCard);
            clickViews.add(rootParamsView);
            clickViews.add(titleView);
            setClickNull(clickViews);

            // Title and description fall back to each other. For example, an empty mTitle with
            // mDesc "X" shows "X" in both, and when both are empty a fixed placeholder is shown.
            String title = !TextUtils.isEmpty(cachedNativeAd.mTitle) ? cachedNativeAd.mTitle : cachedNativeAd.mDesc;
            String desc = !TextUtils.isEmpty(cachedNativeAd.mDesc) ? cachedNativeAd.mDesc : cachedNativeAd.mTitle;
            titleView.setText(TextUtils.isEmpty(title) ? "广告是为了更好的激励创作者创作" : title);
            descText.setText(TextUtils.isEmpty(desc) ? "广告是为了更好的激励创作者创作" : desc);
            //按钮描述，显示：查看详情、立即下载
            String btnDesc = "查看详情";
            if (!TextUtils.isEmpty(cachedNativeAd.mBtnDesc)) {
                btnDesc = cachedNativeAd.mBtnDesc;
            }

            // For a download ad, grey developer and privacy rows replace the description line, and
            // the default label changes unless mBtnDesc is set.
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
                // Shown again explicitly because a previous download-ad bind may have hidden it.
                descText.setVisibility(VISIBLE);
                authorView.setVisibility(View.GONE);
                privacyView.setVisibility(View.GONE);
            }

            infoAdText.setText(btnDesc);

            //显示视频、图片
            if (cachedNativeAd.isNativeVideoAd() || cachedNativeAd.isNativeVerticalVideoAd()
                    || !TextUtils.isEmpty(cachedNativeAd.mVideoUrl)) {
                // Video branch, taken for video, vertical video or any non-empty mVideoUrl. The
                // image is hidden and the MediaView is emptied of views left by an earlier bind.
                Trace.d("adPosItem.getAdvertiserId()=" + adPosItem.getAdvertiserId());
                adImage.setVisibility(View.GONE);
                videoClickContainer.setVisibility(View.VISIBLE);
                videoClickContainer.removeAllViews();
            } else {
                Trace.d(" 图片展示 =");
                adImage.setVisibility(View.VISIBLE);
                videoClickContainer.setVisibility(View.GONE);
                // Vertical images get a 9:16 box 48 dp tall. All others get a 72 by 48 dp box.
                if (cachedNativeAd.isVerticalAd()) {
                    setAdSize(adImage, 48);
                } else {
                    setSmallVideoSize(adImage);
                }
                // The load is skipped when there is no live activity, just as in the three-image
                // branch.
                if (activity != null && !activity.isDestroyed()) {
                    Trace.d("mContentImg" + cachedNativeAd.mContentImg);
                    ImageLoader.loadRoundedCornerImage(activity, cachedNativeAd.mContentImg, DeviceUiUtils.dpToPx(4.0F), adImage);
                }
            }

            logoImage.setVisibility(VISIBLE);
            logoText.setVisibility(VISIBLE);
            logoImage.setImageResource(cachedNativeAd.getAdvertiserLogo());
        }
        // Called only after every view is filled and the click list is final. The ad position
        // comes from adPosItem.
        cachedNativeAd.bindViewWithGDT(activity, adContainer, videoClickContainer, clickViews
                , null, adPosItem.getAdPos());
        cachedNativeAd.setClickListener(new INativeAdClickListener() {

            @Override
            public void onClick(@NonNull CachedNativeAd cachedAd) {
                Trace.d("onClick");
                // With an external listener the click goes only there. Otherwise the manager hears
                // of it only while the content area is on, and the area is then collapsed.
                if (clickListener != null) {
                    clickListener.onClick(cachedAd);
                } else {
                    if (adContentArea) {
                        NativeAdManager.getInstance().onAdClicked();
                    }
                    GdtAdCardView.this.setAdContentArea(false);
                    GdtAdCardView.this.refreshContentArea();
                }

            }

            @Override
            public void onExposure(@NonNull CachedNativeAd cachedAd) {
                // Keeps the interface's default exposure handling, then applies the current
                // adContentArea to the view.
                INativeAdClickListener.super.onExposure(cachedAd);
                GdtAdCardView.this.refreshContentArea();
            }
        });
    }

    /**
     * setAdContentArea only stores the flag, and this call applies it by setting rootParamsView's
     * visibility.
     */
    public void refreshContentArea() {
        rootParamsView.setVisibility(this.adContentArea ? VISIBLE : GONE);
    }

    /**
     * Writes a 72 by 48 dp size (3:2) into the existing layout params, so the view must already
     * have params.
     */
    public void setSmallVideoSize(View view) {
        int width = Tools.dipToPixel(72);
        int height = Tools.dipToPixel(48);
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
    }

    /**
     * Width is the pixel height times 9/16, truncated. For example, a height of 144 px gives a
     * width of 81 px.
     */
    public void setAdSize(View view, int adHeight) {
        int height = Tools.dipToPixel(adHeight);
        view.getLayoutParams().width = (int) (height * (9 / 16f));
        view.getLayoutParams().height = height;
    }
}
