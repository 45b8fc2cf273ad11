/*
 * Binds a feed ad row from a Flow carrying a FlowAd9: title, description, an optional image, an ad
 * tag taken from the flow's menu title, and a selected state remembered in ArticleClickedCache
 * under the ad url. bindFlow resets the views, the selected state and the click listener before
 * checking the data, so a recycled row keeps nothing from its previous item. A click marks the url
 * in the cache, then opens the deep link through an ACTION_VIEW intent or falls back to routing
 * the url inside the app. Impressions are reported on every bind that has monitoring data.
 */
package com.obrovan.jshulib.flow.holder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowAd9;
import com.sybevik.jianshu.core.http.models.flow.Mon;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.bumptech.glide.Glide;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.manager.ArticleClickedCache;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class FlowAd9ViewHolder extends BaseFlowViewHolder {
    private Context context;
    private TextView titleView;
    private TextView detailView;
    private ImageView imageView;
    private TextView adTagView;
    private LinearLayout rootLayout;

    public FlowAd9ViewHolder(View itemView, BaseRecyclerViewAdapter adapter) {
        super(itemView);
        context = itemView.getContext();
        imageView = itemView.findViewById(R.id.iv_ad);
        adTagView = itemView.findViewById(R.id.tv_ad);
        titleView = itemView.findViewById(R.id.tv_title);
        detailView = itemView.findViewById(R.id.tv_detail);
        rootLayout = itemView.findViewById(R.id.root);
    }

    @Override
    public void bindData(@Nullable final Flow flow, int position) {
        super.bindData(flow, position);
        // All binding goes through bindFlow, so clearing and the null checks happen in one place.
        bindFlow(flow);
    }

    /**
     * Also removes the click listener and the selected state, which bindFlow then sets again only
     * when the new item supports them.
     */
    private void clearViews() {
        imageView.setImageDrawable(null);

        adTagView.setVisibility(View.GONE);

        rootLayout.setSelected(false);
        rootLayout.setOnClickListener(null);

        titleView.setText("");
        detailView.setText("");
    }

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

        TextView titleView = itemView.findViewById(R.id.tv_title);
        if (titleView != null) {
            theme.resolveAttribute(R.attr.note_read_state_color, typedValue, true);
            titleView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        TextView detailView = itemView.findViewById(R.id.tv_detail);
        if (detailView != null) {
            theme.resolveAttribute(R.attr.gray500, typedValue, true);
            detailView.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }
    }

    private void bindFlow(Flow flow) {
        clearViews();
        // Returns with the row cleared when the flow, its flow object or the FlowAd9 is null.
        if (flow == null || flow.getFlowObject() == null || flow.getFlowObject().getFlowAd9() == null) {
            return;
        }

        final FlowAd9 flowAd9 = flow.getFlowObject().getFlowAd9();

        final Mon mon = flow.getMon();
        titleView.setText(flowAd9.getTitle());
        detailView.setText(flowAd9.getDesc());

        // The row gets a click listener only when the image is non-empty,
        // NetworkConnectChangedManager allows loading, and the url is non-empty. In every other
        // case it stays unclickable after clearViews.
        if (!TextUtils.isEmpty(flowAd9.getImage()) && NetworkConnectChangedManager.getInstance().canLoadImage()) {
            Glide.with(context).load(flowAd9.getImage()).into(imageView);
            if (!TextUtils.isEmpty(flowAd9.getUrl())) {
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        TrackingReporter.reportClick(flow);
                        // The row is selected at once and the url is recorded, so isClicked
                        // restores the same state on later binds.
                        rootLayout.setSelected(true);
                        ArticleClickedCache.getInstance().markClicked(flowAd9.getUrl());
                        try {
                            // A NullPointerException from the list event is printed and swallowed,
                            // so navigation still runs.
                            if (mon != null)
                                EventTracker.trackContextListEvent(context, "click_flow_ad", EventTracker.toStringList(new String[]{"title", "type"}), EventTracker.toList(new String[]{mon.getTitle(), flow.getFlowObject().getType() + ""}));
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        // The deep link is tracked once as material_url with ad_click before the
                        // intent is tried. The in-app fallback in the catch adds no second event.
                        if(!TextUtils.isEmpty(flowAd9.getDeep_url())){
                            Map<String, String> map = new HashMap<>();
                            map.put("material_url",flowAd9.getDeep_url());
                            map.put("vendor","jianshu");
                            EventTracker.trackEventMap(context,"ad_click",map);
                            try {
                                Uri id = Uri.parse(flowAd9.getDeep_url());
                                Intent it = new Intent(Intent.ACTION_VIEW,id);
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when this
                                // context is not an Activity.
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(it);
                            }catch (Exception e){
                                // Any exception from parsing or starting the intent switches to
                                // routing the url inside the app.
                                if (!TextUtils.isEmpty(flowAd9.getUrl())) {
                                    UrlRouter.openUrl(context, flowAd9.getUrl());
                                    // Purchase attribution, a fixed source label plus the ad
                                    // title, is set only on the in-app route, not after a deep
                                    // link opens.
                                    PayTrackEventManager.Companion.getMEventmodel().setBuy_source("信息流广告");
                                    PayTrackEventManager.Companion.getMEventmodel().setSource_title(flowAd9.getTitle());
                                }
                            }
                        }else {
                            if (!TextUtils.isEmpty(flowAd9.getUrl())) {
                                Map<String, String> map = new HashMap<>();
                                map.put("material_url",flowAd9.getUrl());
                                map.put("vendor","jianshu");
                                EventTracker.trackEventMap(context,"ad_click",map);
                                UrlRouter.openUrl(context, flowAd9.getUrl());
                                PayTrackEventManager.Companion.getMEventmodel().setBuy_source("信息流广告");
                                PayTrackEventManager.Companion.getMEventmodel().setSource_title(flowAd9.getTitle());
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
        }


        // The tag is shown only when the menu title is non-empty; without a menu it stays hidden
        // by clearViews. Its background alpha is set to 33 out of 255 on each such bind.
        if (flow.getMenu() != null) {
            String title = flow.getMenu().getTitle();
            adTagView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            adTagView.setText(title);
            adTagView.getBackground().setAlpha(33);
        }

        // Restores the selected state for this url on every bind, whether or not the row was given
        // a click listener.
        rootLayout.setSelected(ArticleClickedCache.getInstance().isClicked(flowAd9.getUrl()));
        //************** 大数据展示埋点**********************//
        if (mon != null) {
            // Runs on every bind that has monitoring data, so a row that is bound again after
            // scrolling back reports ad_show and show_flow_ad again.
            Map<String, String> map = new HashMap<>();
            map.put("vendor","jianshu");
            EventTracker.trackEventMap(context,"ad_show",map);
            EventTracker.trackContextListEvent(context, "show_flow_ad", EventTracker.toStringList(new String[]{"title", "type"}), EventTracker.toList(new String[]{mon.getTitle(), flow.getFlowObject().getType() + ""}));
        }
    }
}
