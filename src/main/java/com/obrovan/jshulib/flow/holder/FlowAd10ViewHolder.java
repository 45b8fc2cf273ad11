/*
 * Shows a FlowAd10 as a full-width image with an optional menu label, and sends show events on
 * bind. Each bind first clears the image and hides the label, then fills them from the flow. It
 * also installs a fresh click listener that captures that flow and its ad. A click reports itself
 * and, when Mon data is present, sends a click event. It then opens the deep link if one is set
 * and falls back to the web url; a web url alone is opened directly, with the pay source recorded.
 */
package com.obrovan.jshulib.flow.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowAd10;
import com.sybevik.jianshu.core.http.models.flow.Menu;
import com.sybevik.jianshu.core.http.models.flow.Mon;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.bumptech.glide.Glide;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.TrackingReporter;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.ScreenUtils;

import org.jetbrains.annotations.Nullable;

public class FlowAd10ViewHolder extends BaseFlowViewHolder {
    private Context context;
    private FrameLayout rootLayout;
    private ImageView imageView;
    private TextView adTextView;

    private int imageSize;

    public FlowAd10ViewHolder(View itemView, BaseRecyclerViewAdapter adapter) {
        super(itemView);
        this.context = itemView.getContext();
        this.imageView = itemView.findViewById(R.id.iv_ad);
        this.adTextView = itemView.findViewById(R.id.tv_ad);
        this.rootLayout = itemView.findViewById(R.id.root);
        // Pixel height used when requesting a fitted image url at screen width.
        imageSize = DeviceUiUtils.dpToPx(120);
    }

    @Override
    public void bindData(@Nullable Flow flow, int position) {
        super.bindData(flow, position);
        // Clearing before bindAd means an early return, for a missing object or ad, leaves a blank
        // image and a hidden label instead of the recycled row's old content.
        clearViews();
        bindAd(flow);
    }

    private void clearViews() {
        imageView.setImageDrawable(null);
        adTextView.setVisibility(View.GONE);
    }

    private void bindAd(final Flow flow) {
        if (flow == null || flow.getFlowObject() == null) { return; }

        final FlowAd10 flowAd = flow.getFlowObject().getFlowAd10();
        if (flowAd == null) { return; }

        // The image is fetched only when it has a url and NetworkConnectChangedManager allows
        // image loading; otherwise the cleared, empty image stays.
        if (!TextUtils.isEmpty(flowAd.getImage()) && NetworkConnectChangedManager.getInstance().isImageLoadEnabled()) {
            Glide.with(context).load(ImageUrlUtil.fittedImageUrl(flowAd.getImage(), ScreenUtils.getScreenWidth(), imageSize)).into(imageView);
        }

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mon mon = flow.getMon();
                // The click is reported before any navigation, so it is sent even when neither url
                // opens.
                TrackingReporter.reportClick(flow);
                if (mon != null) {
                    // Any NullPointerException while building the event is printed, and the click
                    // carries on.
                    try {
                        EventTracker.trackContextListEvent(context, "click_flow_ad", EventTracker.toStringList("title", "type"),
                                EventTracker.toList(mon.getTitle(), flow.getFlowObject().getType() + ""));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(flowAd.getDeep_url())) {
                    // Any failure to start the deep link, such as no app handling the uri, drops
                    // to the web url. In that case no "ad_click" event is sent.
                    try {
                        Uri uri = Uri.parse(flowAd.getDeep_url());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        Map<String, String> items = new HashMap<>();
                        items.put("material_url", flowAd.getDeep_url());
                        items.put("vendor", "jianshu");
                        EventTracker.trackEventMap(context, "ad_click", items);

                    } catch (Exception e) {
                        // deep link could not be opened, fall back to the web url
                        if (!TextUtils.isEmpty(flowAd.getUrl())) {
                            UrlRouter.openUrl(context, flowAd.getUrl());
                            PayTrackEventManager.Companion.getMEventmodel().setBuy_source("信息流广告");
                            PayTrackEventManager.Companion.getMEventmodel().setSource_title(flowAd.getTitle());
                        }
                    }
                } else if (!TextUtils.isEmpty(flowAd.getUrl())) {
                    // With no deep link, the web url is opened and the pay source recorded.
                    // ad_click then reports the web url as material_url.
                    UrlRouter.openUrl(context, flowAd.getUrl());
                    PayTrackEventManager.Companion.getMEventmodel().setBuy_source("信息流广告");
                    PayTrackEventManager.Companion.getMEventmodel().setSource_title(flowAd.getTitle());


                    Map<String, String> items = new HashMap<>();
                    items.put("material_url", flowAd.getUrl());
                    items.put("vendor", "jianshu");
                    EventTracker.trackEventMap(context, "ad_click", items);

                }


            }
        });

        Menu menu = flow.getMenu();
        if (menu != null) {
            String menuTitle = menu.getTitle();
            adTextView.setText(menuTitle);
            // The label background's alpha is set to 33 out of 255. The label is shown only when
            // the menu title is non-empty.
            adTextView.getBackground().setAlpha(33);
            adTextView.setVisibility(TextUtils.isEmpty(menuTitle) ? View.GONE : View.VISIBLE);
        } else {
            adTextView.setVisibility(View.GONE);
        }

        // Both show events are sent only when the flow carries Mon data. ad_show carries only the
        // vendor, with no material url.
        Mon mon = flow.getMon();
        if (mon != null) {
            EventTracker.trackContextListEvent(context, "show_flow_ad", EventTracker.toStringList("title", "type"),
                    EventTracker.toList(mon.getTitle(), flow.getFlowObject().getType() + ""));

            Map<String, String> items = new HashMap<>();
            items.put("vendor", "jianshu");
            EventTracker.trackEventMap(context, "ad_show", items);
        }
    }
}
