/*
 * A RelativeLayout that shows one splash creative and runs its life cycle. The three-argument
 * constructor inflates the layout and starts a countdown of at least 6 s. Each tick updates the
 * skip label, and the finish raises onAdClose. It then attaches the listeners and loads the image.
 * Touches on the image store down/up coordinates and, after 300 ms, the view size in the shared
 * IFeedReport. A click on the image reports the click, then opens the first target that works, in
 * this order: deeplink, installed app, landing page. The countdown is cancelled on skip and on
 * detach, so onAdClose is not raised after either.
 */
package com.welvodor.overseas.ad.impl.bradsdk.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.welvodor.overseas.ActivityTracker;
import com.welvodor.overseas.R;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel;
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IFeedReport;
import com.welvodor.overseas.ad.impl.bradsdk.report.core.impl.FeedReport;
import com.welvodor.overseas.ad.impl.bradsdk.utils.AdUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import jianshu.foundation.bus.BusinessBus;

@Keep
public class SplashAdView extends RelativeLayout {
    private Context context;
    private BRSplashAd mSplashAd;//自渲染广告对象
    private ImageView splashImage;//创意图
    private TextView skipView;//跳过按钮
    private MyCountDownTimer mCountDownTimer;//定时器
    private SplashAdListener mSplashAdListener;//对外暴露的事件监听
    private IFeedReport mEventReport;
    /**
     * This handler runs on the main looper. It is used only for the deeplink report, which is
     * posted 1000 ms after a deeplink is opened.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The first thing run() does is remove any other pending posts of itself. If two clicks queued
     * two reports, only one is sent. One second after the deeplink opens, the report flag is true
     * when this view is no longer shown and false when it still is.
     */
    private final Runnable mDeepLinkReportRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mDeepLinkReportRunnable);
                            Trace.d("BRAdSDK", "【SplashAdView】deepLinkReportRunnable: " +
                                "isShown: " + isShown() +
                                " & getVisibility: " + getVisibility() +
                                " & getWindowVisibility: " + getWindowVisibility());
                        if (!isShown()) {
                            mEventReport.onDeeplinkStart(mSplashAd.getAdsModel(), true);
                        } else {
                            mEventReport.onDeeplinkStart(mSplashAd.getAdsModel(), false);
                        }
        }
    };

    /**
     * This is the only constructor that sets the ad, listener and report and calls initView.
     * brSplashAd must carry a model with a creative, because initView reads both. The AttributeSet
     * constructors leave these fields null and inflate nothing.
     */
    public SplashAdView(Context context, BRSplashAd brSplashAd, SplashAdListener listener) {
        super(context);
        this.context = context;
        this.mSplashAd = brSplashAd;
        this.mSplashAdListener = listener;
        this.mEventReport = new FeedReport();
        initView();
    }

    public SplashAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public SplashAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    private void initView(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.ad_splash, this);
        skipView = contentView.findViewById(R.id.skipView);
        splashImage = contentView.findViewById(R.id.splashImage);
        // The countdown is clamped to at least 6000 ms and ticks every 1000 ms. For example, a
        // flash countdown of 3000 runs for 6000 ms, and one of 8000 runs for 8000 ms.
        int canSkipTime = mSplashAd.getAdsModel().getCreative().getFlashCountdown();
        mCountDownTimer = new MyCountDownTimer(Math.max(canSkipTime, 6000), 1000);
        mCountDownTimer.start();
        // The listeners are attached before the image load starts, so a click on the placeholder
        // is already handled.
        initListener();
        initData();
    }

    public void onBiddingResult(int code) {
        mEventReport.onBiddingResult(code, mSplashAd.getAdsModel());
    }

    private void initListener(){
        registerView(splashImage);

        // registerView has already run, so touch tracking stays active. Without a listener,
        // though, no exposure, skip or click handlers are attached.
        if (mSplashAdListener == null) return;

        // Exposure is reported once, 1000 ms after construction, and only if the view was visible
        // at construction.
        if (getVisibility() == View.VISIBLE && mSplashAd != null) {
            this.postDelayed(() -> {
                mSplashAdListener.onAdExposure();
                this.mEventReport.onExposureViewReport(mSplashAd.getAdsModel());
            }, 1000L);
        }

        // The timer is cancelled first, so onFinish cannot also raise onAdClose after a skip.
        skipView.setOnClickListener(v -> {
            cancelCountDown();
            mSplashAdListener.onAdSkip();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The click is reported and the host is notified before adJump, because adJump may leave
        // the screen.
        splashImage.setOnClickListener(v -> {
            if(mSplashAd != null){
                mEventReport.onClickViewReport(v.getId(), mSplashAd.getAdsModel());
                mSplashAdListener.onAdClick();
                adJump(mSplashAd.getAdsModel());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * Setting the field to null makes a second call a no-op, for example a skip followed later by
     * detach.
     */
    private void cancelCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, a view removed before the countdown ends would still raise onAdClose when
        // the timer finishes.
        cancelCountDown();
    }

    /**
     * 物料加载
     */
    private void initData(){
        if(mSplashAd != null){
            // The URL is null when the creative type is not 1 or 2, or when it has no images.
            ImageLoader.loadImageDefaultPlaceholder(mSplashAd.getImageUrl(), splashImage);
        }
    }

    /**
     * An inner, non-static class, because it writes to skipView and mCountDownTimer and calls the
     * outer listener.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            skipView.setText(context.getString(R.string.splash_skip));
            mSplashAdListener.onAdClose();
            // Clearing the field makes the later cancelCountDown from detach a no-op.
            mCountDownTimer = null;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are taken by integer division. For example, 5400 ms left shows "5" in
            // the splash_skip_time format.
            skipView.setText(String.format(context.getString(R.string.splash_skip_time),(millisUntilFinished / 1000) + ""));
        }
    }

    /**
     * 跳转
     *
     * @param adsModel 传递进来的广告数据
     */
    private void adJump(AdsModel adsModel){
        // Each step below returns once it has acted, so only the first target that applies is
        // used. All of them need a live top Activity from ActivityTracker.
        if(adsModel == null){
            Trace.d("BRAdSDK", "【SplashAdView】 [adJump] adsModel is null ");
            return;
        }
        Stack< Activity > activityStack = ActivityTracker.getActivityStack();
        if (activityStack == null || activityStack.empty()) {
            Trace.d("BRAdSDK", "【SplashAdView】 [adJump] 当前没有活动的Activity ");
            return;
        }
        Activity currentActivity = activityStack.peek();
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
            Trace.d("BRAdSDK", "【SplashAdView】 [adJump] 当前Activity已销毁");
            return;
        }
        //########### 第一优先级deeplink #############
        String deeplink = adsModel.getDeeplink();
        // The jump goes through the top Activity. The deeplink-start report is delayed 1000 ms so
        // that the runnable can check whether this view was left.
        if(AdUtil.canOpenDeeplink(deeplink)){
            Trace.d("BRAdSDK", "【SplashAdView】 [adJump] 执行了优先级最高的deeplink跳转");
            AdUtil.openDeeplink(currentActivity,deeplink);
            //延迟上报deeplink点击
            mHandler.postDelayed(mDeepLinkReportRunnable, 1000L);
            return;
        }
        //########### 第二优先级packageName #############
        String packageName = adsModel.getPackageName();
        // The package is used only when the package manager returns a launch intent for it.
        if(!TextUtils.isEmpty(packageName)
                && currentActivity.getPackageManager().getLaunchIntentForPackage(packageName) != null){
            Trace.d("BRAdSDK", "【SplashAdView】 [adJump] packageName: " + packageName);
            AdUtil.openApp(currentActivity, packageName);
            return;
        }
        //########### 第三优先级landingUrl #############
        if(!TextUtils.isEmpty(adsModel.getLandpageUrl())){
            Trace.d("BRAdSDK", "【SplashAdView】 [adJump] 跳转到落地页处理: landpageUrl: " + adsModel.getLandpageUrl());
            // The landing URL is handed to the "mainApps/startAdxBrowser" route on BusinessBus,
            // with the current Activity.
            BusinessBus.post(currentActivity, "mainApps/startAdxBrowser", adsModel.getLandpageUrl());
            return;
        }
        //########### 第四优先级：下载类型处理 #############
        if (adsModel.isDownloadType()) {
            Trace.d("BRAdSDK", "【SplashAdView】 [adJump] 当前页面下载，暂不支持");
        } else {
            Trace.d("BRAdSDK", "【SplashAdView】 [adJump] 点击无反应，检查数据是否正确");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void calculateXY(View view) {
        // The listener returns false, so the event is not consumed and the click listener still
        // gets the tap. Case 1 is MotionEvent.ACTION_UP.
        view.setOnTouchListener((view1, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int downX = (int) event.getX();
                    int downY = (int) event.getY();
                    // These are coordinates within the view, cut to int, and stored in the shared
                    // report.
                    mEventReport.setDownXY(downX, downY);
                    Trace.d("BRAdSDK", "起始位置 mDownX：" + downX + ",mDownY:" + downY);
                    checkDownXY(downX, downY);
                    break;
                case 1:
                    int upX = (int)event.getX();
                    int upY = (int)event.getY();
                    mEventReport.setUpXY(upX, upY);
                    Trace.d("BRAdSDK", "结束位置 mUpX：" + upX + ",mUpY:" + upY);
                    break;
            }
            return false;
        });
    }

    /**
     * 点击位置检测
     * 如果坐标点异常可增加上报
     * @param downX X坐标
     * @param downY Y坐标
     */
    private void checkDownXY(int downX, int downY) {
        // Only a down point with x <= 0 or y <= 0, such as (0, 120), gets past this check. Past
        // it, the method still needs an ad with a non-empty placement id.
        if (downX > 0 && downY > 0) return;
        if (mSplashAd == null) return;

        String adCodeId = mSplashAd.getAdCodeId();
        if (TextUtils.isEmpty(adCodeId)) return;
        Map<String, String> ext = new HashMap<>();
        ext.put("type", "splash");
        ext.put("adCodeId", adCodeId);
        ext.put("info", "splash_" + adCodeId);
    }

    /**
     * Only a view that is VISIBLE at call time is registered. An INVISIBLE or GONE view gets
     * neither the size report nor touch tracking.
     */
    public void registerView(View clickableView) {
        if (clickableView == null) return;

        final int _visible = clickableView.getVisibility();
        switch (_visible) {
            case View.VISIBLE:
                break;
            default:
                return;
        }
        //延迟 保证view的宽高不为0
        clickableView.postDelayed(() -> mEventReport.setViewWH(clickableView.getWidth(), clickableView.getHeight()), 300L);

        //点击位置计算
        calculateXY(clickableView);
    }

}
