/*
 * Shows a strip of small banners, each an icon picked by day or night mode above a label a fifth
 * of the screen wide, and turns a tap on either into a navigation request plus an analytics event.
 * onCreateItemViewHolder inflates the row, and the holder sizes its label once at construction.
 * onBindItemViewHolder hands each SubBanneRb and its position to bind. A click first writes a
 * purchase source and the banner title into the shared payment tracking model. It then posts the
 * banner url and the analytics parameters through BusinessBus, so the effect depends on the
 * handlers registered for those two keys.
 */
package com.sybevik.jianshu.ui.serial.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.obrovan.haruki.R;
import com.obrovan.wireless.tracker.AnalysisParams;

import java.util.HashMap;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ImageUrlUtil;

public class SerialSmallBannerAdapter extends BaseRecyclerViewAdapter<SubBanneRb> {
    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
        // The cast relies on onCreateItemViewHolder returning only SmallBannerItemViewHolder.
        super.onBindItemViewHolder(holder, position);
        ((SmallBannerItemViewHolder) holder).bind(getItem(position), position);
    }

    @Override
    protected ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_serial_small_banner_item, parent, false);
        return new SmallBannerItemViewHolder(view);
    }

    public static class SmallBannerItemViewHolder extends ThemeViewHolder {
        private Context context;
        private TextView textView;
        private ImageView iconView;

        public SmallBannerItemViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.iconView = getViewById(R.id.iv_small_banner_icon);
            this.textView = getViewById(R.id.tv_small_banner_text);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            // Each label takes a fifth of the screen width
            ViewGroup.LayoutParams textLayoutParams = this.textView.getLayoutParams();
            // Integer division drops the remainder: a 1080 px wide screen gives 216 px, and 1082
            // px also gives 216 px. The width is set once per holder, not per bind.
            textLayoutParams.width = width / 5;
        }

        @Override
        public void switchTheme(@NonNull TypedValue typedValue) {
            super.switchTheme(typedValue);
            // The caller's TypedValue is refilled with the resource id of color_2f_b1 from the
            // context theme, and that id is then turned into the label color.
            Resources.Theme theme = context.getTheme();
            if (textView != null) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
                textView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
        }

        /**
         * Null items are skipped. The image url is chosen between the day and night fields at bind
         * time, so a row keeps its old image after a mode switch until it is bound again. The url
         * is formatted and then processed before loading.
         */
        public void bind(final SubBanneRb subBanneRb, final int position) {
            if (null == subBanneRb) {
                return;
            }
            String url = ThemeManager.isDayMode() ? subBanneRb.getDayImage() : subBanneRb.getNightImage();
            url = ImageUrlUtil.formatUrl(url);
            ImageLoader.loadImage(
                    ImageUrlUtil.processUrl(url),
                    iconView
            );
            ViewUtils.setText(
                    subBanneRb.title,
                    textView
            );
            // The icon and the label get identical listeners, so a tap on either area runs the
            // same click handler with the position captured at this bind.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerClick(v, subBanneRb, position);
                }
            });
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerClick(v, subBanneRb, position);
                }
            });
        }

        /**
         * After the fast-click guard, the shared tracking model gets a fixed source label and the
         * banner title. Both are set before the navigation request is posted. The analytics
         * parameters are built from the banner, its bound position and a fixed section label, and
         * are then posted with 3022 as the event argument.
         */
        private void onBannerClick(View view, SubBanneRb smallBanner, int position) {
            if (ViewUtils.isFastClick(view)) {
                return;
            }

            PayTrackEventManager.Companion.getMEventmodel().setBuy_source("标签页");
            PayTrackEventManager.Companion.getMEventmodel().setSource_title(smallBanner.title);

            // The raw banner url is handed to whichever handler is registered for
            // mainApps/startActionUri.
            BusinessBus.post(
                    context,
                    "mainApps/startActionUri",
                    smallBanner.url
            );
            HashMap<String, String> params = AnalysisParams.buildSubBannerParams(
                    smallBanner,
                    position,
                    "连载"
            );
            BusinessBus.post(
                    context,
                    "novel/toPostAnalysisEvent",
                    3022,
                    params
            );
        }
    }
}
