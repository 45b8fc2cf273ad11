/*
 * Binds one feed ad row from a Flow carrying a FlowAd11. It fills in a nickname, title and
 * description, loads a square image with rounded corners, and wires up the row click and the close
 * button. bindData clears the texts before its null checks, so a recycled row never keeps the
 * previous ad's text. A click prefers the ad's deep link, opened through an ACTION_VIEW intent,
 * and falls back to routing the plain url inside the app. Impressions are reported on every bind
 * that has monitoring data, and switchTheme recolors the views from the current theme's attributes
 * whether or not data is bound.
 */
package com.obrovan.jshulib.flow.holder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.common.glide.RoundedCornersTransformation;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowAd11;
import com.sybevik.jianshu.core.http.models.flow.Mon;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.flow.HomePagerAdapter;
import com.obrovan.jshulib.flow.util.IRemovedItemListener;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.ImageUrlUtil;

import org.jetbrains.annotations.Nullable;

public class FlowAd11ViewHolder extends BaseFlowViewHolder {
    /**
     * Kept so the close callback can remove this row's data item from the adapter's list.
     */
    private final HomePagerAdapter adapter;
    private Context context;
    private LinearLayout rootLayout;
    private TextView nameView;
    private TextView titleView;
    private TextView descView;
    private RoundedImageView imageView;
    private int imageSize;

    public FlowAd11ViewHolder(HomePagerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        context = itemView.getContext();

        rootLayout = itemView.findViewById(R.id.root);
        nameView = itemView.findViewById(R.id.tv_name);
        titleView = itemView.findViewById(R.id.tv_title);
        descView = itemView.findViewById(R.id.tv_desc);
        imageView = itemView.findViewById(R.id.image);

        setIvClose(itemView.findViewById(R.id.iv_close));

        // Computed once from 80f through DeviceUiUtils.dpToPx. The same value sets the width and
        // height in the fitted image url and the Glide override, so the image stays square.
        imageSize = DeviceUiUtils.dpToPx(80f);
    }

    @Override
    public void bindData(@Nullable final Flow flow, int position) {
        super.bindData(flow, position);
        // Clearing runs before the null checks, so an early return still leaves the recycled row
        // without the previous ad's text.
        clearViews();

        if (flow == null || flow.getFlowObject() == null) {
            return;
        }

        final FlowAd11 flowAd11 = flow.getFlowObject().getFlowAd11();
        if (flowAd11 == null) return;

        // The image is requested only when the ad has an image and NetworkConnectChangedManager
        // allows loading. Otherwise the view is set to GONE, which also removes its space from the
        // layout.
        if (!TextUtils.isEmpty(flowAd11.getImage()) && NetworkConnectChangedManager.getInstance().canLoadImage()) {
            imageView.setVisibility(View.VISIBLE);

            // The url is passed through ImageUrlUtil.fittedImageUrl with imageSize for both sides,
            // the same size that override sets below.
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(ImageUrlUtil.fittedImageUrl(flowAd11.getImage(), imageSize, imageSize));

            // CenterCrop is listed before the rounded-corner transformation, so the corners are
            // cut on the already cropped square. The radius comes from 4 through dpToPx and
            // applies to all four corners.
            requestBuilder.transform(new Transformation[]{new CenterCrop(),
                            new RoundedCornersTransformation(context, DeviceUiUtils.dpToPx(4), 0, RoundedCornersTransformation.CornerType.ALL)});
            requestBuilder.override(imageSize, imageSize);
            requestBuilder.into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // With no user, the name keeps the empty text set by clearViews instead of an earlier
        // nickname.
        FlowAd11.UserBean user = flowAd11.getUser();
        if (user != null) {
            nameView.setText(user.getNickname());
        }

        titleView.setText(flowAd11.getTitle());
        descView.setText(flowAd11.getDesc());

        // Each bind sets a new listener that captures this bind's flow and flowAd11, replacing the
        // one left from the row's previous item.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Mon mon = flow.getMon();
                TrackingReporter.reportClick(flow);
                if (mon != null) {
                    // The list event reads flow.getFlowObject() and the monitor title. A
                    // NullPointerException there is printed and swallowed, so the click still goes
                    // on to navigate.
                    try {
                        EventTracker.trackContextListEvent(context, "click_flow_ad", EventTracker.toStringList(new String[]{"title", "type"}), EventTracker.toList(new String[]{mon.getTitle(), flow.getFlowObject().getType() + ""}));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }


                // With a deep link, ad_click is tracked once with the deep link as material_url
                // before the intent is tried. The fallback in the catch does not send a second
                // ad_click.
                if(!TextUtils.isEmpty(flowAd11.getDeep_url())){
                    Map<String, String> map = new HashMap<>();
                    map.put("material_url",flowAd11.getDeep_url());
                    map.put("vendor","jianshu");
                    EventTracker.trackEventMap(context,"ad_click",map);
                    try {
                        Uri id = Uri.parse(flowAd11.getDeep_url());
                        Intent it = new Intent(Intent.ACTION_VIEW,id);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when this context is
                        // not an Activity.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    }catch (Exception e){
                        // Any exception from parsing or starting the intent, such as no app
                        // handling the link, switches to the in-app url. If that url is empty too,
                        // the click only records tracking.
                        if (!TextUtils.isEmpty(flowAd11.getUrl())) {
                            UrlRouter.openUrl(context, flowAd11.getUrl());
                            // Purchase attribution, a fixed source label plus the ad title, is
                            // recorded only when the app routes the url itself. A deep link that
                            // opens successfully leaves it unchanged.
                            PayTrackEventManager.Companion.getMEventmodel().setBuy_source("信息流广告");
                            PayTrackEventManager.Companion.getMEventmodel().setSource_title(flowAd11.getTitle());
                        }
                    }
                }else {
                    // Without a deep link and with an empty url, the click sends only the monitor
                    // event and the auto-track call.
                    if (!TextUtils.isEmpty(flowAd11.getUrl())) {
                        Map<String, String> map = new HashMap<>();
                        map.put("material_url",flowAd11.getUrl());
                        map.put("vendor","jianshu");
                        EventTracker.trackEventMap(context,"ad_click",map);
                        UrlRouter.openUrl(context, flowAd11.getUrl());
                        PayTrackEventManager.Companion.getMEventmodel().setBuy_source("信息流广告");
                        PayTrackEventManager.Companion.getMEventmodel().setSource_title(flowAd11.getTitle());
                    }
                }
                // Reached on every click path, including the ones that navigate nowhere.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        bindCloseIv(flow, new IRemovedItemListener() {
            @Override
            public void onItemRemoved() {
                // getAdapterPosition counts header rows, while removeItem takes a data index, so
                // the header count is subtracted. For example, adapter position 5 with 2 headers
                // removes the item at index 3.
                adapter.removeItem(getAdapterPosition() - adapter.getHeadersCount());
            }
        });
        //************** 大数据展示埋点**********************//
        Mon mon = flow.getMon();
        // Runs on every bind that has monitoring data, so a row that is bound again after
        // scrolling back reports ad_show and show_flow_ad again.
        if (mon != null) {
            Map<String, String> map = new HashMap<>();
            map.put("vendor","jianshu");
            EventTracker.trackEventMap(context,"ad_show",map);
            EventTracker.trackContextListEvent(context, "show_flow_ad", EventTracker.toStringList(new String[]{"title", "type"}), EventTracker.toList(new String[]{mon.getTitle(), flow.getFlowObject().getType() + ""}));
        }
    }

    /**
     * Empties the three texts only. Image visibility is decided by the branch in bindData instead.
     */
    private void clearViews() {
        imageView.setBackground(null);

        nameView.setText("");
        titleView.setText("");
        descView.setText("");
    }

    /**
     * Each view is looked up again by id and null-checked rather than taken from the fields. The
     * shared typedValue is overwritten by every resolveAttribute call, so each resourceId is read
     * right after its own lookup.
     */
    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);

        Resources.Theme theme = context.getTheme();

        LinearLayout layout = itemView.findViewById(R.id.root);
        if (layout != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            layout.setBackgroundResource(typedValue.resourceId);
        }

        View view = itemView.findViewById(R.id.bottom_line);
        if (view != null) {
            theme.resolveAttribute(R.attr.bg_mine, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }

        TextView nameView = itemView.findViewById(R.id.tv_name);
        if (nameView != null) {
            theme.resolveAttribute(R.attr.gray500, typedValue, true);
            nameView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        TextView titleView = itemView.findViewById(R.id.tv_title);
        if (titleView != null) {
            theme.resolveAttribute(R.attr.gray900, typedValue, true);
            titleView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        TextView descView = itemView.findViewById(R.id.tv_desc);
        if (descView != null) {
            theme.resolveAttribute(R.attr.gray700, typedValue, true);
            descView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        // Only the border color of the rounded image follows the theme; the loaded picture does
        // not change.
        RoundedImageView imageView = itemView.findViewById(R.id.image);
        if (imageView != null) {
            theme.resolveAttribute(R.attr.gray300, typedValue, true);
            imageView.setBorderColor(context.getResources().getColor(typedValue.resourceId));
        }
    }
}
