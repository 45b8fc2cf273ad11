/*
 * Shows sub-banners as a row of icon-and-title items that open their url when tapped. Each item
 * holder gets its views through the inherited theme binding builder and fixes the title width to a
 * fifth of the screen. On bind, the holder loads the day or night icon and wires both the icon and
 * the title to one click handler that also records analytics.
 */
package com.sybevik.jianshu.ui.discovery.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeBinding;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.jshulib.manager.StringStateHolder;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import jianshu.foundation.util.ImageUrlUtil;

public class SmallBannerAdapter extends BaseRecyclerViewAdapter<SubBanneRb> {
    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        ((SmallBannerItemViewHolder) holder).bind(getItem(position), position);
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_small_banner_item, parent, false);
        return new SmallBannerItemViewHolder(view);
    }

    public static class SmallBannerItemViewHolder extends ThemeViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private Context context;

        public SmallBannerItemViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            // Each set-then-build sequence on the inherited builder yields one view, cast here to
            // its widget type; the title also gets setColor2fb1Text.
            ThemeBinding.Builder viewBuilder = mViewBuilder;
            viewBuilder.setUnusedAttr(R.id.iv_small_banner_icon);
            iconView = (ImageView) viewBuilder.build();
            viewBuilder = mViewBuilder;
            viewBuilder.setUnusedAttr(R.id.tv_small_banner_text);
            viewBuilder.setColor2fb1Text();
            titleView = (TextView) viewBuilder.build();
            DisplayMetrics dm = itemView.getContext().getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            // The title width is one fifth of the screen width in pixels; for example, 1080 px
            // gives 216.
            titleView.getLayoutParams().width = (screenWidth / 5);
        }

        public void bind(final SubBanneRb rb, final int position) {
            // A null entry leaves the holder's previous content and listeners in place.
            if (rb == null) return;

            // Uses the day image in the day theme and the night image otherwise. The url gets an
            // https prefix and a small-avatar size before loading with the default placeholder.
            ImageLoader.loadImageDefaultPlaceholder(ImageUrlUtil.smallAvatarUrl(ImageUrlUtil.withHttpsPrefix(
                    ThemeManager.isDayTheme() ?
                            rb.getDayImage() : rb.getNightImage())), iconView);

            ViewUtils.setTextOrEmpty(rb.title, titleView);

            // The icon and the title share one handler, which uses the rb and position captured at
            // bind time.
            iconView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    handleItemClick(v, rb, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            titleView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    handleItemClick(v, rb, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        private void handleItemClick(View v, SubBanneRb rb, int position) {
            // Repeat taps stop here, though the calling listener still reports the click
            // afterwards.
            if (ViewUtils.isRepeatClick(v)) {
                return;
            }
            // The url opens on every non-repeat tap. The state value and the tracking event are
            // recorded only when the title is non-empty.
            UrlRouter.openUrl(context, rb.url);
            if (!TextUtils.isEmpty(rb.title)) {
                StringStateHolder.getInstance().setPrimaryValue("subbanner-" + rb.title);
                HashMap<String, String> param = AnalysisParams.buildSubBannerParams(rb, position, "专题");
                EventTracker.trackEventMap(context, "homepage_category", param);
            }
        }
    }
}
