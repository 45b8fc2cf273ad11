/*
 * Inflates a three-image native ad card, fills it from a CachedNativeAd and forwards closing and
 * ad clicks either to a registered AdCardListener or to the NativeAdManager singleton. Every
 * constructor chains to the four-argument one, which inflates the layout and looks up the child
 * views, so the view fields are set before bindAd can run. bindAd releases any earlier ad, strips
 * click and touch handlers from the card's views, fills button text, developer rows, logo and
 * images, installs a click and exposure listener on the ad and finally hands the container to the
 * ad's bindView. The contentAreaVisible flag, set from outside or cleared by a click, decides
 * whether rootParamsView is shown.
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

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.callback.INativeAdClickListener;
import com.welvodor.overseas.ad.download.ApkInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.manager.NativeAdManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Close taps arrive through View.OnClickListener, while ad taps arrive through the
 * INativeAdClickListener that bindAd installs on the ad object.
 */
public class AdThreeCardView extends RelativeLayout implements View.OnClickListener {

    // 定义界面元素
    private AdDeveloperInfoView authorInfoView;  // 广告作者信息视图
    private AdDeveloperPrivacyView privacyInfoView;  // 隐私信息视图
    private TextView detailAdText;  // 详细广告文本

    private TextView logoText;   // Logo文本
    private TextView logoTextAlt;  // 备选logo文本

    private ImageView logoImage;  // logo图片
    private View closeButton;  // 关闭按钮

    // 定义数据和配置变量
    private CachedNativeAd nativeAd;  // 原生广告数据
    private FrameLayout logoFrameLayout; // Logo布局
    /**
     * clickContainer serves as the first image slot as well as a click target.
     */
    private ImageView clickContainer, secondImage, thirdImage;  // 点击容器和图片
    private ViewGroup adContainer;  // 广告容器
    private ViewGroup rootView;  // 根视图
    private FrameLayout rootParamsView;  // 根布局参数视图

    private AdCardListener adClickListener;  // 广告点击监听器

    /**
     * Starts false; it is read by the ad click callback and by updateContentVisibility, and
     * cleared after each click that no external listener takes.
     */
    private boolean contentAreaVisible;  // 内容区域是否可见


    public AdThreeCardView(Context context) {
        this(context, null);
    }

    /**
     * The same container that bindAd passes to the ad's bindView and that releaseAd strips of
     * handlers.
     */
    public ViewGroup getAdFrameLayoutView() {
        return adContainer;
    }

    /**
     * 获取布局ID
     *
     * @return 布局资源ID
     */
    protected int getLayoutId() {
        // Subclasses may return another layout, but initViews uses the views it finds without null
        // checks, so that layout needs every id looked up there.
        return R.layout.ad_card_view_three_layout;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The id check means only the close button triggers closing. An external listener takes
        // precedence over the manager, and either way the ad is released afterwards, so a second
        // close click finds nativeAd null and releaseAd does nothing.
        Trace.d("view=" + view);
        // 检查点击的是否为关闭按钮
        if (view.getId() == R.id.ad_view_close) {
            // 如果有广告点击监听器，调用其onClose方法，否则获取NativeAdManager实例并调用onCloseClicked方法
            if (adClickListener != null) {
                adClickListener.onClose();
            } else {
                NativeAdManager.getInstance().onCloseClicked();
            }
            // 释放广告资源
            releaseAd();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setAdClickListener(AdCardListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    /**
     * Only stores the flag; the view changes when updateContentVisibility runs, for example on the
     * ad's next exposure.
     */
    public void setAdContentArea(boolean visible) {
        this.contentAreaVisible = visible;
    }

    /**
     * Removes both click and touch handlers so no view keeps one from an earlier bind; a null list
     * throws NullPointerException in the loop.
     */
    public void setClickNull(List<View> bannerViewList) {
        for (View view : bannerViewList) {
            view.setOnClickListener(null);
            view.setOnTouchListener(null);
        }
    }

    public AdThreeCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The null check makes repeated calls do nothing and keeps adContainer from being touched when
     * no ad is bound.
     */
    private void releaseAd() {
        if (nativeAd != null) {
            nativeAd.adDestroy();
            nativeAd = null;
            adContainer.setOnClickListener(null);
            adContainer.setOnTouchListener(null);
        }
    }


    /**
     * 初始化视图
     *
     * @param context 上下文
     */
    protected void initViews(Context context) {
        // Inflating with this as the root attaches the layout inside this RelativeLayout, which is
        // why findViewById on this view finds the children.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        // 初始化广告容器
        adContainer = findViewById(R.id.three_ad_container);
        // 初始化根视图
        rootView = findViewById(R.id.adRootView);
        // 初始化根参数视图
        rootParamsView = findViewById(R.id.adRootParamsView);
        // 初始化点击容器图片
        clickContainer = findViewById(R.id.card_click_container);
        // 初始化第二张图片
        secondImage = findViewById(R.id.card_m_img_2);
        // 初始化第三张图片
        thirdImage = findViewById(R.id.card_m_img_3);
        // 初始化作者信息视图
        authorInfoView = findViewById(R.id.card_float_ad_author_view);
        // 初始化隐私信息视图
        privacyInfoView = findViewById(R.id.card_float_ad_privacy_view);
        // 初始化详细广告文本
        detailAdText = findViewById(R.id.detail_ad_tv);
        // 初始化关闭按钮
        closeButton = findViewById(R.id.ad_view_close);
        // 初始化Logo图片
        logoImage = findViewById(R.id.image_logo);
        // 初始化Logo文本
        logoText = findViewById(R.id.tv_logo);
        // 初始化备选Logo文本
        logoTextAlt = findViewById(R.id.tv_logo_tv);
        // 初始化Logo布局
        logoFrameLayout = findViewById(R.id.image_logo_frameLayout);
        // 设置关闭按钮点击监听器
        closeButton.setOnClickListener(AdThreeCardView.this);
    }


    public AdThreeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AdThreeCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // initViews is overridable and called from the constructor, so a subclass override runs
        // before that subclass's own field initializers.
        initViews(context);
    }


    /**
     * 在给定的Activity中绑定原生广告。
     *
     * @param activity 要绑定广告的Activity
     * @param nativeAd 要绑定的原生广告数据
     */
    @SuppressLint("ResourceType")
    public void bindAd(final Activity activity, CachedNativeAd nativeAd) {
        // A null ad leaves the currently bound ad in place instead of releasing it.
        if (nativeAd == null) {
            return;
        }

        // 释放之前的广告资源
        releaseAd();

        // 设置新的原生广告数据
        this.nativeAd = nativeAd;
        // 获取广告位项信息
        final AdInfoBean.AdPosItem posItem = nativeAd.adPosItem;

        Trace.d("activity=" + activity);

        // 使用弱引用保存activity，避免内存泄漏
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        // 调试信息
        Trace.d("adver:" + nativeAd.getAdvertiserName() + ": adId:" + posItem.getAdnCodeId() + ":" + nativeAd.mDesc);

        // 收集需要设置点击为null的视图列表
        final List<View> bannerViewList = new ArrayList<>();
        // These views are stored on the container under the id_common_click_btn_list tag and then
        // cleared of click and touch handlers, so none keeps a handler from a previous bind.
        bannerViewList.add(rootView);
        bannerViewList.add(rootParamsView);
        bannerViewList.add(adContainer);
        bannerViewList.add(clickContainer);
        bannerViewList.add(secondImage);
        bannerViewList.add(thirdImage);
        bannerViewList.add(detailAdText);
        adContainer.setTag(R.id.id_common_click_btn_list, bannerViewList);
        setClickNull(bannerViewList);

        // 检查原生广告是否包含视频数据
        if (nativeAd.isNativeVideoAd() || nativeAd.isNativeVerticalVideoAd() || !TextUtils.isEmpty(nativeAd.mVideoUrl)) {
            // Video ads stop here after the ad has been stored and handlers cleared, so no text,
            // logo, images or bindView call are applied.
            Trace.d("视频类型广告不支持，返回");
            return;
        }
        String title = "";
        if (!TextUtils.isEmpty(nativeAd.mDesc)) {
            title = nativeAd.mDesc;
        } else {
            title = nativeAd.mTitle;
        }
        // The button text starts from a default and is replaced by mBtnDesc whenever that is
        // non-empty.
        String buttonDesc = "查看详情";
        if (!TextUtils.isEmpty(nativeAd.mBtnDesc)) {
            buttonDesc = nativeAd.mBtnDesc;
        }
        final ApkInfoHelper.ApkInfo apkInfo = nativeAd.mApkInfo;
        // Ads carrying download info show the developer and privacy rows in white at text size 10,
        // and the default button text switches to a download label unless mBtnDesc overrides it.
        if (apkInfo != null) {
            authorInfoView.setVisibility(View.VISIBLE);
            privacyInfoView.setVisibility(View.VISIBLE);
            authorInfoView.setNameColor(R.color.white);
            privacyInfoView.setThemeColor(R.color.white);
            authorInfoView.setData(nativeAd.mApkInfo);
            privacyInfoView.bindData(activityRef, nativeAd.mApkInfo);
            privacyInfoView.setTextSize(10);
            authorInfoView.setTextSize(10);
            if (!TextUtils.isEmpty(nativeAd.mBtnDesc)) {
                buttonDesc = nativeAd.mBtnDesc;
            } else {
                buttonDesc = "立即下载";
            }
        } else {
            authorInfoView.setVisibility(View.GONE);
            privacyInfoView.setVisibility(View.GONE);
        }
        detailAdText.setText(buttonDesc);
        // The two logo layouts exclude each other: when isMNativeAd holds, the frame with the
        // alternate text shows; otherwise the advertiser logo image and text show.
        if (nativeAd.isMNativeAd()) {
            logoImage.setVisibility(GONE);
            logoText.setVisibility(GONE);
            logoFrameLayout.setVisibility(VISIBLE);
            logoTextAlt.setVisibility(VISIBLE);
        } else {
            logoTextAlt.setVisibility(GONE);
            logoImage.setVisibility(VISIBLE);
            logoText.setVisibility(VISIBLE);
            logoFrameLayout.setVisibility(GONE);
            logoImage.setImageResource(nativeAd.getAdvertiserLogo());
        }
        nativeAd.setClickListener(new INativeAdClickListener() {
            @Override
            public void onClick(CachedNativeAd ad) {
                // 有外部监听器时交给监听器处理，否则交由NativeAdManager处理
                Trace.d("onClick");
                // With an external listener the card leaves contentAreaVisible and rootParamsView
                // untouched.
                if (adClickListener != null) {
                    adClickListener.onClick(ad);
                    return;
                }
                // The manager hears of the click only while the content area is showing; the flag
                // is then cleared and the view hidden, so a second click reports nothing until
                // setAdContentArea(true) is called again.
                if (contentAreaVisible) {
                    NativeAdManager.getInstance().onAdClicked();
                }
                setAdContentArea(false);
                updateContentVisibility();
            }

            @Override
            public void onExposure(CachedNativeAd ad) {
                INativeAdClickListener.super.onExposure(ad);
                // Exposure re-applies the current flag, so a setAdContentArea call made after
                // bindAd takes effect at this point.
                updateContentVisibility();
            }
        });
        // 获取原生广告的多张图片
        List<String> imgList = nativeAd.mMultiImg;
        // Image loading is skipped with no images or for a destroyed activity, but bindView below
        // still runs.
        if (imgList != null && imgList.size() > 0 && activity != null && !activity.isDestroyed()) {
            for (int i = 0; i < imgList.size(); i++) {
                // 前三张图片依次对应三个图片视图，其余图片加载到第一个视图
                ImageView imgView = clickContainer;
                // For example four images target clickContainer, secondImage, thirdImage and then
                // clickContainer again at index 3.
                if (i == 1) {
                    imgView = secondImage;
                } else if (i == 2) {
                    imgView = thirdImage;
                }
                String imgUrlLog = "大奖列表 三图url:" + imgList.get(i);
                // Corner radius is 4dp converted to device pixels.
                ImageLoader.loadRoundedCornerImage(activity, imgList.get(i), DeviceUiUtils.dpToPx(4.0F), imgView);
            }
        }
        // Runs even when image loading was skipped; the activity passed is the one given to
        // bindAd, read back through the weak reference.
        nativeAd.bindView(activityRef.get(), adContainer, nativeAd.adPosItem.getAdPos());
    }

    /**
     * GONE removes rootParamsView from layout rather than just hiding it.
     */
    public void updateContentVisibility() {
        rootParamsView.setVisibility(contentAreaVisible ? VISIBLE : GONE);
    }
}
