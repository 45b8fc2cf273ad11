/*
 * Binds one note in search results and recolours it from the theme. bindFlow writes the
 * highlighted title and description, the interaction counts and the first-shared time into views
 * found by id. It then sets a click handler that opens the note and records tracking events, and
 * reports an impression. onRecycled resets the row background, text colours and divider from theme
 * attributes, skipping any view the layout lacks.
 */
package com.obrovan.wireless.search.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowSearch;
import com.obrovan.jshulib.utils.SpanUtils;
import com.obrovan.search.R;
import com.obrovan.jshulib.flow.util.TagSpanHelper;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.DateFormatUtil;

public class NoteViewHolder extends BaseViewHolder {
    public NoteViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Fills one search-result note row from flow; matched words are coloured red_100.
     * If flow or its flow object is null, it returns early and the row keeps its previous
     * contents.
     */
    public void bindFlow(final Context context, final Flow flow, int position) {
        if (flow == null || flow.getFlowObject() == null) {
            return;
        }
        // Only flow and its flow object are checked. The FlowSearch taken here is used unchecked
        // on every later line.
        final FlowSearch flowSearch = flow.getFlowObject().getFlowSearch();
        SpannableString title = TagSpanHelper.highlightTags(flowSearch.getHighlight_title(), context.getResources().getColor(R.color.red_100));
        TextView titleTV = (TextView) getViewById(R.id.text_article_title);
        titleTV.setText(title);
        SpannableString content = TagSpanHelper.highlightTags(flowSearch.getHighlight_desc(), context.getResources().getColor(R.color.red_100));
        TextView articleContent = (TextView) getViewById(R.id.text_article_content);
        articleContent.setText(content);

        TextView tvDataNum = (TextView) getViewById(R.id.tv_article_data);
        // LinkMovementMethod lets clickable spans in the interaction text react to taps. Without
        // it, those spans would render but do nothing.
        tvDataNum.setText(SpanUtils.INSTANCE.getInteractionData(flowSearch));
        tvDataNum.setMovementMethod(LinkMovementMethod.getInstance());

        // The first-shared time is formatted by DateFormatUtil and the result is shown as is.
        String timeLabel = DateFormatUtil.formatTime(flowSearch.getFirst_shared_at());
        TextView tv_time = (TextView) getViewById(R.id.tv_time);
        tv_time.setText(timeLabel);

        final LinearLayout rootLayout = (LinearLayout) getViewById(R.id.search_note_root);
        // Each bind replaces the listener. After reuse, a tap therefore acts on the flow and
        // flowSearch of the latest bind, which the anonymous class captures as finals.
        getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens the note detail through the business bus, passing the note id as a string
                // together with a fixed source label.
                BusinessBus.post(context, "article/callArticleDetailActivity", String.valueOf(flowSearch.getId()), "首页搜索");
                // Click analytics: page_from is always "0" and click_from is a fixed label, both
                // sent under the search_result event. A click report for the same flow follows.
                Map<String, String> map = new HashMap<String, String>();
                map.put("page_from", String.valueOf(0));
                map.put("click_from", "文章");
                EventTracker.trackEventMap(v.getContext(), "search_result", map);
                TrackingReporter.reportClick(flow);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The impression is reported against the root layout with the current flow on every bind,
        // not only the first.
        TrackingReporter.reportImpression(rootLayout, flow);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        Context context = getItemView().getContext();
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();

        View root = getViewById(R.id.search_note_root);
        if (root != null) {
            theme.resolveAttribute(R.attr.press_selector, typedValue, true);
            root.setBackgroundResource(typedValue.resourceId);
        }

        TextView titleTV = (TextView) getViewById(R.id.text_article_title);
        if (titleTV != null) {
            theme.resolveAttribute(R.attr.color_2f_b1, typedValue, true);
            titleTV.setTextColor(context.getResources().getColor(typedValue.resourceId));
        }

        // One colour is shared by the description, the interaction counts and the author line. The
        // int returned here is an ARGB colour that goes straight to setTextColor.
        theme.resolveAttribute(R.attr.color_99_88, typedValue, true);
        int resId = context.getResources().getColor(typedValue.resourceId);

        TextView articleContent = (TextView) getViewById(R.id.text_article_content);
        if (articleContent != null) {
            articleContent.setTextColor(resId);
        }
        TextView dataView = (TextView) getViewById(R.id.tv_article_data);
        if (dataView != null) {
            dataView.setTextColor(resId);
        }
        TextView author = (TextView) getViewById(R.id.author);
        if (author != null) {
            author.setTextColor(resId);
        }

        View divider = getViewById(R.id.bottom_divider);
        if (divider != null) {
            theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            divider.setBackgroundResource(typedValue.resourceId);
        }
    }
}
