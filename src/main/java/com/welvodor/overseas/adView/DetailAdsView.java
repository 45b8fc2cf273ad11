/*
 * Hosts one ad slot in an article layout and chooses which of four card types renders a cached
 * native ad. Construction inflates the layout, requires an Activity context, registers this view
 * as click and close listener on the card views and reads the slot configuration and membership
 * once. showAd takes a given ad or one from Position54AdCache, rejects unsuitable ones while
 * asking the cache to preload, then shows one card, hides the other three and binds the ad. A
 * click on any card leads to refreshAd, which shows the next cached ad, and a close hides the
 * whole slot.
 */
package com.welvodor.overseas.adView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybevik.jianshu.core.user.UserSessionManager;
import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.BKAdDataManager;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.model.AdInfoBean;

import jianshu.foundation.util.LogUtil;

/**
 * Implementing AdCardListener lets each child card report clicks and closes back to this view.
 */
public class DetailAdsView extends FrameLayout implements AdCardListener {

    private Activity activity;
    private CachedNativeAd nativeAd;
    /**
     * Reassigned by loadAdConfig from the slot configuration during construction.
     */
    private boolean adEnabled = true;
    private boolean adBlocked = false;
    private AdThreeCardView threeCardView;

    public DetailAdsView(@NonNull Context context) {
        this(context, null);
    }

    private AdCardView adCardView;
    private GdtAdCardView gdtCardView;
    private ViewGroup lxAdContainer;

    private View head2Divider;
    private View head1Divider;

    private void initView(Context context) {
        LogUtil.logInfo("DetailAdsView", "initView");
        // 将布局添加到当前视图中
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        // Any non-Activity context makes this cast throw ClassCastException.
        activity = (Activity) context;
        threeCardView = findViewById(R.id.article_ad_three_card);
        adCardView = findViewById(R.id.article_ad_card);
        gdtCardView = findViewById(R.id.article_gdt_ad_three_card);
        lxAdContainer = findViewById(R.id.article_lxAd);
        head2Divider = findViewById(R.id.head2_divider);
        head1Divider = findViewById(R.id.head1_divider);

        // The card created per showAd in lxAdContainer is registered separately when it is built.
        gdtCardView.setAdClickListener(this);
        threeCardView.setAdClickListener(this);
        adCardView.setAdClickListener(this);
        // Configuration and membership are read only here, so later changes to either do not
        // affect getAdShow for this instance.
        loadAdConfig();
    }


    private void loadAdConfig() {
        //查看这个广告位的配置
        AdInfoBean.AdInfoWrapper adInfoWrapper = BKAdDataManager.getInstance().getAdInfoWrapper(5);
        // A missing wrapper disables the slot for this view's lifetime.
        if (adInfoWrapper == null) {
            adEnabled = false;
            return;
        }
        AdInfoBean.AdConfigLevel adConfigLevel = adInfoWrapper.getLevels();
        if (adConfigLevel == null) {
            // 没有广告配置，就一直不显示
            adEnabled = false;
            Trace.d("cache_广告位: 19，该广告位未配置广告，需要自查");
            return;
        }

        // Membership is read only after this point, so the early returns above leave adBlocked
        // false, which is harmless because adEnabled is then false.
        AdInfoBean.BiddingLevel biddingLevel = adConfigLevel.getBiddingLevel();
        AdInfoBean.PriceLevel priceLevel = adConfigLevel.getPriceLevel();
        AdInfoBean.BottomLevel bottomLevel = adConfigLevel.getBottomLevel();
        // adEnabled stays true only when at least one of the three levels is configured.
        if (biddingLevel != null || priceLevel != null || bottomLevel != null) {
            adEnabled = true;
        } else {
            adEnabled = false;
        }
        //于此同时要判断是否是会员
        adBlocked = UserSessionManager.getInstance().isMember();
    }


    /**
     * 隐藏所有广告
     */
    private void hideAllAds() {
        // Each child is null-checked and then the host itself is hidden; only visibility changes,
        // so no ad is destroyed here.
        if (adCardView != null) {
            adCardView.setVisibility(View.GONE);
        }
        if (threeCardView != null) {
            threeCardView.setVisibility(View.GONE);
        }
        if (gdtCardView != null) {
            gdtCardView.setVisibility(View.GONE);
        }
        if (lxAdContainer != null) {
            lxAdContainer.setVisibility(View.GONE);
        }
        if (head1Divider != null) {
            head1Divider.setVisibility(View.GONE);
        }
        if (head2Divider != null) {
            head2Divider.setVisibility(View.GONE);
        }
        setVisibility(View.GONE);
    }

    public boolean getAdShow() {
        // Example: a member with a configured slot gets false, and so does a non-member whose slot
        // has no levels.
        return !adBlocked && adEnabled;
    }

    protected int getLayoutId() {
        return R.layout.article_content_layout;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.logInfo("DetailAdsView", "onAttachedToWindow");
    }

    @Override
    public void onClick(CachedNativeAd cachedBanner) {
        Trace.d("点击了广告");
        // A click swaps in the next cached ad at once instead of keeping the clicked one on
        // screen.
        refreshAd();
    }

    @Override
    public void onClose() {
        // A later showAd or refreshAd can make this view visible again when an ad is available.
        hideAllAds();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.logInfo("DetailAdsView", "onDetachedFromWindow");
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LogUtil.logInfo("DetailAdsView", "onWindowVisibilityChanged " + visibility);
    }

    public DetailAdsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailAdsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DetailAdsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void refreshAd() {
        // Null makes showAd pull its ad from Position54AdCache.
        showAd((CachedAd) null);
    }

    public void showAd(CachedAd tmpCacheAd) {
        // Checked before the activity, so a disabled or member-blocked slot is hidden even without
        // an activity.
        if(!getAdShow()){
            setVisibility(GONE);
            return;
        }
        if (activity == null) {
            Trace.d("该组件外初始化，请先调用 init=");
            return;
        }
        CachedAd cachedAd;
        if (tmpCacheAd == null) {
            cachedAd = Position54AdCache.getInstance().getCachedAd();
        } else {
            cachedAd = tmpCacheAd;
        }
        // An empty cache starts a preload and returns without changing what is shown; nothing here
        // re-renders once the preload finishes.
        if (cachedAd == null) {
            Trace.d("缓存数据为空，重新加载数据");
            Position54AdCache.getInstance().preloadAd();
            return;
        }

        CachedNativeAd cachedNativeAd = (CachedNativeAd) cachedAd;

        // An ad is rejected only when it has no video of any kind and no content image; for
        // example a non-video ad with an empty mContentImg triggers a preload and leaves the
        // previous ad on screen.
        if (!cachedNativeAd.isNativeVideoAd() && !cachedNativeAd.isNativeVerticalVideoAd() && TextUtils.isEmpty(cachedNativeAd.mVideoUrl) &&
                TextUtils.isEmpty(cachedNativeAd.mContentImg)) {
            Position54AdCache.getInstance().preloadAd();
            Trace.d(" 图片地址为空了 mContentImg ： " + cachedNativeAd.mContentImg);
            return;
        }
        setVisibility(View.VISIBLE);
        nativeAd = cachedNativeAd;

        Trace.d(" 开始渲染广告了");

        head1Divider.setVisibility(View.VISIBLE);
        head2Divider.setVisibility(View.VISIBLE);

        // Each branch binds first and then calls setAdContentArea(false); for AdThreeCardView that
        // flag takes effect on the next exposure or click.
        if (nativeAd.isGDTNativeAd()) {
            Trace.d(" 广点通的广告 开始渲染广告了");
            gdtCardView.setVisibility(View.VISIBLE);
            adCardView.setVisibility(View.GONE);
            threeCardView.setVisibility(View.GONE);
            lxAdContainer.setVisibility(View.GONE);
            gdtCardView.bindAd(activity, nativeAd);
            gdtCardView.setAdContentArea(false);
        } else if (nativeAd.isLenovoAd()) {
            // Emptying the container first keeps a single freshly created card in it per showAd.
            lxAdContainer.removeAllViews();
            threeCardView.setVisibility(View.GONE);
            gdtCardView.setVisibility(View.GONE);
            adCardView.setVisibility(View.GONE);
            lxAdContainer.setVisibility(View.VISIBLE);
            LxAdCardView lxAdCardView = new LxAdCardView(activity);
            lxAdCardView.setAdClickListener(this);
            lxAdCardView.setAdContentArea(false);
            lxAdCardView.bindAd(activity, nativeAd, lxAdContainer);
        } else if (nativeAd.isNativeThreeImgAd()) {
            Trace.d(" 加载三图的广告");
            threeCardView.setVisibility(View.VISIBLE);
            gdtCardView.setVisibility(View.GONE);
            lxAdContainer.setVisibility(View.GONE);
            adCardView.setVisibility(View.GONE);
            threeCardView.bindAd(activity, nativeAd);
            threeCardView.setAdContentArea(false);
        } else {
            Trace.d(" 加载单图的广告");
            threeCardView.setVisibility(View.GONE);
            gdtCardView.setVisibility(View.GONE);
            lxAdContainer.setVisibility(View.GONE);
            adCardView.setVisibility(View.VISIBLE);
            adCardView.bindAd(activity, nativeAd);
            adCardView.setAdContentArea(false);
        }
        // Each successful render ends with a preload so the cache can refill for the next
        // refreshAd.
        Position54AdCache.getInstance().preloadAd();
    }
}
