/*
 * Drives one native ad slot, fed by the position 19 cache, for one Activity and root view at a
 * time. init resets state, reads the level config and membership, and, if ads may show, preloads,
 * renders and schedules a refresh. renderAd takes a cached ad, destroys the previous one, shows
 * one of four card views by ad type, binds it and arms a CountDownTimer whose finish calls
 * renderAd again, so rendering repeats on a timer. Closing hides everything for 20 seconds, and
 * refreshOnResume decides whether returning to the page re-renders.
 */
package com.welvodor.overseas.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sybevik.jianshu.core.user.UserSessionManager;
import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.BKAdDataManager;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.reward.video.AdMisTouchDB;
import com.welvodor.overseas.adView.AdCardView;
import com.welvodor.overseas.adView.AdThreeCardView;
import com.welvodor.overseas.adView.GdtAdCardView;
import com.welvodor.overseas.adView.LxAdCardView;
import com.welvodor.overseas.adView.Position19AdCache;

/**
 * 原生广告管理
 */
public class NativeAdManager {


    /**
     * At most one timer is pending: scheduleRefresh and renderAd cancel the old one before another
     * starts.
     */
    private CountDownTimer refreshTimer;

    /**
     * Owned here: it is destroyed when a different ad replaces it or on release.
     */
    private CachedNativeAd currentAd;

    // 用户是否关闭过广告，刷新计时结束后重置
    private boolean closedByUser = false;

    // 原生广告必须绑定上下文
    private Activity activity;
    // 当前页面是否有广告设置
    private boolean hasAdLevels = true;
    // 是否不展示广告：会员用户不展示
    private boolean adsDisabled = false;
    // 广告容器根视图
    private View adRootView;

    // =============原生广告需要的View==============
    // 原生广告加载失败 或者 没有数据时，占位的view
    private ImageView placeholderView;

    // 三图
    private AdThreeCardView threeCardView;
    /**
     * Card views are looked up lazily from adRootView during rendering and dropped by release, so
     * a new root passed to init is searched again.
     */
    private AdCardView singleCardView;
    private GdtAdCardView gdtCardView;
    /**
     * Emptied and given a new LxAdCardView each time an ad of that type is rendered.
     */
    private ViewGroup lenovoContainer;


    // 用户是否点击过广告
    private boolean adClicked = false;

    private NativeAdManager() {
    }

    /**
     * Created eagerly; the static instance keeps the last Activity and root view passed to init
     * until the next init replaces them.
     */
    @SuppressLint("StaticFieldLeak")
    private static final NativeAdManager instance = new NativeAdManager();

    public static NativeAdManager getInstance() {
        return instance;
    }

    /**
     * activity and rootView are stored before release(), so views it drops are later looked up
     * under the new root; release also destroys the current ad and clears closedByUser.
     */
    public void init(Activity activity, View rootView) {
        this.activity = activity;
        this.adRootView = rootView;

        release();

        loadConfig();

        if (canShowAd()) {
            Trace.d("展示广告数据 满足条件");
            Position19AdCache.getInstance().preloadAd();
            if (adRootView != null) {
                adRootView.setVisibility(View.VISIBLE);
            }
            renderAd();
            scheduleRefresh(5000);
        }
    }

    /**
     * Leaves the refresh timer, activity and adRootView in place, so a pending timer can still
     * call renderAd, which then looks the views up again.
     */
    public void release() {
        if (currentAd != null) {
            currentAd.adDestroy();
            currentAd = null;
        }
        if (singleCardView != null) {
            singleCardView = null;
        }
        if (threeCardView != null) {
            threeCardView = null;
        }
        if (gdtCardView != null) {
            gdtCardView = null;
        }
        if (placeholderView != null) {
            placeholderView = null;
        }
        if (lenovoContainer != null) {
            lenovoContainer = null;
        }
        closedByUser = false;
    }

    public void renderAd() {
        // Rendering needs both activity and adRootView from init.
        if (activity == null || adRootView == null) {
            Trace.d("该组件外初始化，请先调用 init=");
            return;
        }

        if (placeholderView == null) {
            placeholderView = adRootView.findViewById(R.id.tv_view);
        }
        // An empty cache triggers a preload and a retry in 5000 ms, leaving the current display
        // unchanged.
        CachedAd cachedAd = Position19AdCache.getInstance().getCachedAd();
        if (cachedAd == null) {
            Trace.d("缓存数据为空，重新加载数据");
            Position19AdCache.getInstance().preloadAd();
            scheduleRefresh(5000);
            return;
        }
        CachedNativeAd ad = (CachedNativeAd) cachedAd;
        // An ad is renderable if it is a native video or vertical video ad, or has a video URL or
        // content image. Otherwise a preload is requested and the retry uses the ad's own refresh
        // delay. The same ad object returned again is not destroyed.
        if (ad.isNativeVideoAd() || ad.isNativeVerticalVideoAd() || !TextUtils.isEmpty(ad.mVideoUrl) || !TextUtils.isEmpty(ad.mContentImg)) {
            if (currentAd != null && currentAd != ad) {
                currentAd.adDestroy();
            }
            currentAd = ad;
        } else {
            Position19AdCache.getInstance().preloadAd();
            Trace.d(" 图片地址为空了 mContentImg ： " + ad.mContentImg);
            scheduleRefresh(getRefreshDelay(ad.adPosItem));
            return;
        }
        Trace.d("加载广告数据=" + currentAd);
        placeholderView.setVisibility(View.GONE);
        if (threeCardView == null) {
            threeCardView = adRootView.findViewById(R.id.ad_three_card);
        }
        if (singleCardView == null) {
            singleCardView = adRootView.findViewById(R.id.ad_card);
        }
        if (gdtCardView == null) {
            gdtCardView = adRootView.findViewById(R.id.gdt_ad_three_card);
        }
        if (lenovoContainer == null) {
            lenovoContainer = adRootView.findViewById(R.id.lxAd);
        }

        Trace.d(" 开始渲染广告了");
        // 渲染
        // 先取消定时器
        cancelRefreshTimer();
        // 误点广告配置
        boolean clickable = AdMisTouchDB.getInstance().mArticleAdCouldMisTouch(currentAd.adPosItem);
        // Type checks run in this order, so an ad matching several is drawn by the first match;
        // each branch hides the other three views.
        if (currentAd.isGDTNativeAd()) {
            Trace.d(" 广点通的广告 开始渲染广告了");
            gdtCardView.setVisibility(View.VISIBLE);
            singleCardView.setVisibility(View.GONE);
            threeCardView.setVisibility(View.GONE);
            lenovoContainer.setVisibility(View.GONE);
            gdtCardView.bindAd(activity, currentAd);
            gdtCardView.setAdContentArea(clickable);
        } else if (currentAd.isLenovoAd()) {
            lenovoContainer.removeAllViews();
            threeCardView.setVisibility(View.GONE);
            gdtCardView.setVisibility(View.GONE);
            singleCardView.setVisibility(View.GONE);
            lenovoContainer.setVisibility(View.VISIBLE);
            LxAdCardView lenovoAdView = new LxAdCardView(activity);
            lenovoAdView.setAdContentArea(clickable);
            lenovoAdView.bindAd(activity, currentAd, lenovoContainer);
        } else if (currentAd.isNativeThreeImgAd()) {
            Trace.d(" 加载三图的广告");
            threeCardView.setVisibility(View.VISIBLE);
            gdtCardView.setVisibility(View.GONE);
            lenovoContainer.setVisibility(View.GONE);
            singleCardView.setVisibility(View.GONE);
            threeCardView.bindAd(activity, currentAd);
            threeCardView.setAdContentArea(clickable);
        } else {
            Trace.d(" 加载单图的广告");
            threeCardView.setVisibility(View.GONE);
            gdtCardView.setVisibility(View.GONE);
            lenovoContainer.setVisibility(View.GONE);
            singleCardView.setVisibility(View.VISIBLE);
            singleCardView.bindAd(activity, currentAd);
            singleCardView.setAdContentArea(clickable);
        }

        // Each successful render re-arms the timer and then refills the cache for the next round.
        int refreshDelay = getRefreshDelay(currentAd.adPosItem);
        scheduleRefresh(refreshDelay);
        Position19AdCache.getInstance().preloadAd();
        adClicked = false;
    }

    /**
     * Uses the ad info wrapper for key 5, and ads are allowed when any bidding, price or bottom
     * level is set. On either early return, hasAdLevels becomes false and adsDisabled keeps its
     * earlier value, which canShowAd then does not need.
     */
    private void loadConfig() {
        AdInfoBean.AdInfoWrapper adInfoWrapper = BKAdDataManager.getInstance().getAdInfoWrapper(5);
        if (null == adInfoWrapper) {
            hasAdLevels = false;
            return;
        }
        AdInfoBean.AdConfigLevel adConfigLevel = adInfoWrapper.getLevels();
        if (null == adConfigLevel) {
            hasAdLevels = false;
            Trace.d("cache_广告位: 19，该广告位未配置广告，需要自查");
            return;
        }
        AdInfoBean.BiddingLevel biddingLevel = adConfigLevel.getBiddingLevel();
        AdInfoBean.PriceLevel priceLevel = adConfigLevel.getPriceLevel();
        AdInfoBean.BottomLevel bottomLevel = adConfigLevel.getBottomLevel();
        hasAdLevels = null != biddingLevel || null != priceLevel || null != bottomLevel;
        adsDisabled = UserSessionManager.getInstance().isMember();
    }

    /**
     * The null checks let this run before any render has looked the views up.
     */
    private void hideAllAdViews() {
        if (singleCardView != null) singleCardView.setVisibility(View.GONE);
        if (threeCardView != null) threeCardView.setVisibility(View.GONE);
        if (gdtCardView != null) gdtCardView.setVisibility(View.GONE);
        if (placeholderView != null) placeholderView.setVisibility(View.GONE);
        if (lenovoContainer != null) lenovoContainer.setVisibility(View.GONE);
    }

    public void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * closedByUser blocks refreshOnResume until the 20000 ms timer finishes, clears it and renders
     * again.
     */
    public void onCloseClicked() {
        closedByUser = true;
        hideAllAdViews();
        int refreshDelay = 20000;
        scheduleRefresh(refreshDelay);
    }

    /**
     * Turns configured seconds into milliseconds: 15 gives 15000, and 0 or a null item gives
     * 10000.
     */
    private int getRefreshDelay(AdInfoBean.AdPosItem adPosItem) {
        if (adPosItem == null) return 10000;
        int adRefreshDelay = adPosItem.getAdRefreshDelay();
        if (adRefreshDelay == 0) {
            adRefreshDelay = 10;
        }
        return adRefreshDelay * 1000;
    }

    /**
     * onTick does nothing; onFinish clears closedByUser and calls renderAd, which may schedule the
     * next timer itself.
     */
    private void scheduleRefresh(int refreshDelay) {
        Trace.d("刷新广告的时间为：" + refreshDelay);
        cancelRefreshTimer();
        refreshTimer = new CountDownTimer(refreshDelay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Trace.d("任务完成，刷新广告");
                closedByUser = false;
                renderAd();
            }
        }.start();
    }

    public boolean canShowAd() {
        return !adsDisabled && hasAdLevels;
    }

    /**
     * Re-renders when the placeholder has not been looked up or is still visible, or when isResume
     * is true; a pending user close blocks all of these.
     */
    public void refreshOnResume(boolean isResume) {

        if (!canShowAd()) {
            Trace.d("不展示广告 不处理后面逻辑 ");
            return;
        }
        if (closedByUser) {
            Trace.d("广告点了关闭按钮，时间没有到，此时不刷新广告");
            return;
        }

        if (placeholderView == null) {
            Trace.d("剧集滑动了： 第一次加载广告 ");
            renderAd();
            return;
        }
        if (placeholderView.getVisibility() == View.VISIBLE) {
            renderAd();
            return;
        }
        if (isResume) {
            Trace.d("点击了广告需要 刷新广告  ");
            renderAd();
        }
        Trace.d("剧集滑动了： 不满足条件： isClickAd " + adClicked + "isResume" + isResume);
    }

    /**
     * adClicked is cleared by the next successful render, and the click time is recorded in
     * AdMisTouchDB.
     */
    public void onAdClicked() {
        adClicked = true;
        AdMisTouchDB.getInstance().updateClickTime();
    }

}
