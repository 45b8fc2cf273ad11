/*
 * Fills a search-result row for an article from the FlowSearch inside a Flow: the title and
 * description with tagged segments coloured by TagSpanHelper, the author's nickname, the
 * first-shared date, the counters and a paid icon. bindData first resets the two text views and
 * stops at the first missing level among Flow, flow object and FlowSearch. Otherwise it sets every
 * view and replaces the root click listener, which opens the article and records tracking events.
 */
package com.obrovan.jshulib.flow.holder;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowSearch;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.flow.util.TagSpanHelper;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.DateFormatUtil;

import org.jetbrains.annotations.Nullable;

public class FlowSearchViewHolder extends BaseFlowViewHolder {

    private EmojiTextViewFixTouchConsume titleText;
    private EmojiTextViewFixTouchConsume contentText;
    private ImageView paidIcon;
    private TextView authorText;
    private TextView timeText;
    private TextView commentsText;
    private TextView likesText;
    private TextView viewsText;
    private TextView rewardsText;
    private LinearLayout noteRootLayout;

    /**
     * Empties the title and description so that a recycled row does not keep the previous
     * article's text when bindData returns early.
     */
    private void clear() {
        titleText.setText("");
        contentText.setText("");
    }

    public FlowSearchViewHolder(View mContainer) {
        super(mContainer);
        noteRootLayout = mContainer.findViewById(R.id.search_note_root);
        titleText = mContainer.findViewById(R.id.text_article_title);
        contentText = mContainer.findViewById(R.id.text_article_content);
        highlightColor = mContainer.getResources().getColor(R.color.red_100);
        authorText = mContainer.findViewById(R.id.author);
        paidIcon = mContainer.findViewById(R.id.iv_paid);
        viewsText = mContainer.findViewById(R.id.tv_see);
        commentsText = mContainer.findViewById(R.id.tv_comment);
        likesText = mContainer.findViewById(R.id.tv_like);
        rewardsText = mContainer.findViewById(R.id.tv_reward);
        timeText = mContainer.findViewById(R.id.tv_time);
    }


    /**
     * Set once in the constructor from R.color.red_100. Every bind reuses it for both the title
     * spans and the description spans.
     */
    private int highlightColor;

    @Override
    public void bindData(@Nullable Flow data, int position) {
        super.bindData(data, position);
        clear();

        if (data == null) {
            return;
        }
        if (data.getFlowObject() == null) {
            return;
        }

        final FlowSearch flowSearch = data.getFlowObject().getFlowSearch();
        if (flowSearch == null) {
            return;
        }

        SpannableString highlightTitle = TagSpanHelper.highlightTags(flowSearch.getHighlight_title(), highlightColor);
        titleText.setText(highlightTitle);

        SpannableString highlightContent = TagSpanHelper.highlightTags(flowSearch.getHighlight_desc(), highlightColor);
        contentText.setText(highlightContent);

        // Falls back to an empty string when the result has no user, so the author view is still
        // overwritten on a recycled row.
        String author = "";
        if (flowSearch.getUser() != null) {
            author = flowSearch.getUser().getNickname();
        }
        authorText.setText(author);

        // A new listener is installed on each bind so that it captures this row's FlowSearch and
        // Flow rather than those of an earlier binding.
        noteRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Context context = itemView.getContext();
                // The id is converted by string concatenation, so an id of 42 is posted as "42",
                // together with a fixed source label.
                BusinessBus.post(context, "article/callArticleDetailActivity", "" + flowSearch.getId(), "文章搜索");
                EventTracker.trackContextListEvent(context, "click_object_search_note_result",
                        EventTracker.toStringList(new String[]{"origin"}),
                        EventTracker.toList(new String[]{"专题"}));
                TrackingReporter.reportClick(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // DateFormatUtil formats the first-shared timestamp, and every complete bind overwrites
        // the time view.
        String publishTime = DateFormatUtil.formatDate(flowSearch.getFirst_shared_at());
        timeText.setText(publishTime);
        // Each counter is shown only when strictly positive. A count of 0 or below hides the view
        // with GONE, while a count of 3 shows "3". The text is set even when the view is hidden.
        commentsText.setVisibility(flowSearch.getComments_count() > 0 ? View.VISIBLE : View.GONE);
        commentsText.setText(String.valueOf(flowSearch.getComments_count()));
        likesText.setVisibility(flowSearch.getLikes_count() > 0 ? View.VISIBLE : View.GONE);
        likesText.setText(String.valueOf(flowSearch.getLikes_count()));
        rewardsText.setVisibility(flowSearch.getTotal_rewards_count() > 0 ? View.VISIBLE : View.GONE);
        rewardsText.setText(String.valueOf(flowSearch.getTotal_rewards_count()));
        viewsText.setVisibility(flowSearch.getViews_count() > 0 ? View.VISIBLE : View.GONE);
        viewsText.setText(String.valueOf(flowSearch.getViews_count()));
        paidIcon.setVisibility(flowSearch.isPaid() ? View.VISIBLE : View.GONE);
    }
}
