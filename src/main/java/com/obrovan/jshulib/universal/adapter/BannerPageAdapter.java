/*
 * Shows one center-cropped image page per banner in a ViewPager, and tapping a page opens that
 * banner's link through UrlRouter and records the click for analytics. The banner list always
 * holds something non-null: setBanners replaces it only with a non-empty list and then
 * re-evaluates auto-scroll. An AutoScrollController is created the first time there are at least
 * two banners and started; otherwise any existing controller is paused.
 */
package com.obrovan.jshulib.universal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.common.widget.LoopViewpager.AutoScrollController;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.MonitorReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jianshu.foundation.util.UrlUtil;

public class BannerPageAdapter extends PagerAdapter {

    private AutoScrollController loopHelper;
    /**
     * Starts as an empty list so getCount and canLoop work before any data arrives.
     */
    private List<BannerRB> banners = new ArrayList<>();
    private Context context;
    private String source;

    public BannerPageAdapter(Context context, List<BannerRB> banners) {
        this.context = context;
        setBanners(banners);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the ImageView returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged
        // instead of keeping the old ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A fast repeat tap returns early but still reports the click to the Sensors
                // helper, so the instrumented handler records it on both paths.
                if (ClickUtil.isFastDoubleClick(v)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!banners.isEmpty()) {
                    // The position was captured when the page was built, so this lookup assumes
                    // the list has not shrunk since then.
                    BannerRB bannerRB = banners.get(position);
                    TraceEventMessage sourceModel = new TraceEventMessage();
                    sourceModel.setSource("大banner");
                    UrlRouter.openUrlWithTraceMessage(context, bannerRB.link, sourceModel);
                    PayTrackEventManager.Companion.getMEventmodel().setBuy_source("大Banner");
                    PayTrackEventManager.Companion.getMEventmodel().setSource_title(bannerRB.name);
                    // source stays null until setSource is called, and it is read only here, at
                    // click time.
                    HashMap<String, String> bannerAnalysisParams = AnalysisParams.buildBannerParams(bannerRB, position, source);
                    EventTracker.track(context, "banner", bannerAnalysisParams);
                    MonitorReporter.report(bannerRB.mon);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        container.addView(imageView);
        ImageLoader.loadImage(UrlUtil.fixUrl(banners.get(position).app_image), imageView, 0);
        return imageView;
    }

    private boolean canLoop() {
        // Looping needs at least two banners; with one or none there is nothing to cycle through.
        return banners != null && banners.size() > 1;
    }

    /**
     * 设置统计来源科目
     */
    public void setSource(String s) {
        source = s;
    }

    public void stopAutoScroll() {
        if (loopHelper != null) {
            loopHelper.pause();
        }
    }

    public void setBanners(List<BannerRB> banners) {
        // A null or empty list keeps the previous banners. For example, calling setBanners with an
        // empty list after two banners keeps both pages and keeps scrolling.
        if (banners != null && banners.size() > 0) {
            this.banners = banners;
        }
        updateAutoScroll();
    }

    public void updateAutoScroll() {
        if (canLoop()) {
            if (loopHelper == null) {
                loopHelper = new AutoScrollController();
            }
            loopHelper.start();
        } else {
            stopAutoScroll();
        }
    }
}
