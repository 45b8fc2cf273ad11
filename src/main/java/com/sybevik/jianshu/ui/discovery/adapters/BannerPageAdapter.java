/*
 * ViewPager adapter that shows one center-cropped image page per banner and, on tap, routes to the
 * banner link and reports the click. Each page's ImageView carries its position as a tag, which
 * the shared click listener reads back to find the banner. setOrigin supplies the origin passed
 * into click tracking. Because getItemPosition returns POSITION_NONE, the pager rebuilds every
 * page when notified of a data change.
 */
package com.sybevik.jianshu.ui.discovery.adapters;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sybevik.jianshu.common.glide.GlideMemoryHelper;
import com.sybevik.jianshu.common.util.ClickFilter;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.jspay.manager.PayManager;
import com.obrovan.jshulib.analytics.ClickParams;
import com.obrovan.jshulib.analytics.ClickTracker;
import com.obrovan.jshulib.analytics.ExposureTracker;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jianshu.foundation.util.StringUtil;

/**
 * 数据适配器
 **/
public class BannerPageAdapter extends PagerAdapter {
    private String origin;
    /**
     * Starts empty, so getCount returns 0 until a non-empty list is supplied.
     */
    private List<BannerRB> mDataList = new ArrayList<BannerRB>();
    private Context mContext;

    public BannerPageAdapter(Context context, List<BannerRB> dataList) {
        this.mContext = context;
        // Goes through setDataList, so a null or empty list keeps the initial empty list.
        setDataList(dataList);

    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // A fast click skips routing and tracking but still reports the view click to
            // SensorsData before returning.
            if (ClickFilter.isFastClick(v)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            int position = (int) v.getTag();
            if (!mDataList.isEmpty()) {
                BannerRB banner = mDataList.get(position);
                TraceEventMessage traceEventMessage = new TraceEventMessage();
                traceEventMessage.setSource("大banner");
                UrlRouter.route(mContext, banner.link, traceEventMessage);
                // Records the banner as the purchase source and the banner name as the source
                // title on the PayManager singleton.
                PayManager.getInstance().setBuy_source("大Banner");
                PayManager.getInstance().setSource_title(banner.name);

                // 埋点添加
                Map<String, String> params = ClickParams.build(banner, position, origin);
                ClickTracker.track(mContext, "banner", params);

                ExposureTracker.reportClick(banner.mon);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /** 在这里加载图片，然后展示 */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setTag(position);
        iv.setOnClickListener(onClickListener);
        // Adds the view to the container before starting the image load, and the same view is
        // returned as the page key.
        container.addView(iv);
        BannerRB banner = mDataList.get(position);
        GlideMemoryHelper.loadImage(StringUtil.formatUrl(banner.app_image), iv, 0);

        return iv;
    }

    /** 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来 */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** 是否可以认为此滑动来自界面对象 */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the ImageView itself as the key
        // object.
        return view == object;
    }

    /**
     * 返回POSITION_NONE，数据变化时重建所有子页面
     **/
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /** 设置是适配器数据集 */
    public void setDataList(List<BannerRB> dataList) {
        // Null or empty input is ignored, so this never clears the banners. A valid list is stored
        // by reference, and nothing here notifies the pager.
        if (null != dataList && dataList.size() > 0) {
            mDataList = dataList;
        }
    }
}
