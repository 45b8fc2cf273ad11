/*
 * Feeds a ViewPager with one full-size, center-cropped ImageView per BannerRB, loading each
 * banner's large image into it. A tap on a page posts the banner's link through the business bus,
 * records pay-tracking source fields and analysis event 3020, and reports the banner's click URLs.
 * The banner list is held as passed in, so getCount and every click read it as it stands at that
 * moment. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
 * rebuild every page from the current list.
 */
package com.sybevik.jianshu.ui.serial.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.UrlReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ImageUrlUtil;

public class BannerPageAdapter extends PagerAdapter {
    private Context context;
    private List<BannerRB> banners;

    public BannerPageAdapter(Context context, List<BannerRB> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are not cached; the ImageView returned by instantiateItem is removed here, and a
        // new one is built when the page is needed again.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The click listener captures the position this page was created for, so it reads
        // whichever banner sits at that index when the tap happens.
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // A repeated click is still passed to the click tracker but does no navigation or
                // reporting.
                if (ViewUtils.isRepeatClick(view)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // This guards only against a list emptied since the page was created; the captured
                // position is then used to pick the banner.
                if (!banners.isEmpty()) {
                    BannerRB bannerNode = banners.get(position);

                    // The pay-tracking source fields are set before the link is posted, so they
                    // already name this banner when the link action runs.
                    PayTrackEventManager.Companion.getMEventmodel().setBuy_source("大Banner");
                    PayTrackEventManager.Companion.getMEventmodel().setSource_title(bannerNode.name);
                    BusinessBus.post(context, "mainApps/startActionUri", bannerNode.link);

                    HashMap<String, String> hashMap = AnalysisParams.buildBannerParams(bannerNode, position);
                    BusinessBus.post(context, "novel/toPostAnalysisEvent", 3020, hashMap);
                    UrlReporter.reportClickUrls(bannerNode.mon);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The image fills the page in both directions.
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.loadImageIfConnected(ImageUrlUtil.largeImageUrl(banners.get(position).app_image), imageView, 0);
        return imageView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as having no position makes the pager destroy and recreate all
        // pages on notifyDataSetChanged, so a replaced banner list is shown.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough to match a view to its page.
        return view == object;
    }
}
