/*
 * Renders a paged list of followed subscriptions. Each row shows a cover, a title, an
 * unread-update badge, the latest note title with a paid icon, and the author, and it opens the
 * notebook when tapped. The list type given at construction decides both which footer
 * getEndViewCreator builds and how a row derives its book id. mergeItems folds a new batch into
 * the existing items by equality, replacing matches and appending the rest, then re-sorts the list
 * so the most recently updated item comes first.
 */
package com.sybevik.jianshu.ui.serial.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.config.AppConfigManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.multistate.StateProvider;
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.rxjava.events.MainTabEvent;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.LinkMovementHelper;
import com.sybevik.jianshu.core.http.models.novel.FollowedSerialRespModel;
import com.google.common.base.Preconditions;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.ImageUrlUtil;

public class FollowedSerialAdapter extends AutoFlipOverRecyclerViewAdapter<FollowedSerialRespModel.SubscriptionsBean> {
    /**
     * Shared by all holders; the author avatar is requested at 18dp in both dimensions.
     */
    private static int avatarSize = DeviceUiUtils.dpToPx(18);
    /**
     * Compared with 2 and 3 in the footer and only with 3 in the row click; any other value takes
     * the default branches.
     */
    private int listType;

    public FollowedSerialAdapter(int type) {
        this.listType = type;
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_followed_serial, parent, false);
        return new FollowedSerialViewHolder(view, listType);
    }

    @Override
    protected void onBindItemViewHolder(ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // The holder cast below holds because onCreateItemViewHolder creates only
        // FollowedSerialViewHolder instances.
        final FollowedSerialRespModel.SubscriptionsBean item = getItem(position);
        ((FollowedSerialViewHolder) holder).bind(item);
    }

    @Override
    public StateProvider getEndViewCreator() {
        // The footer differs by list type: type 2 links to discovering more novels, type 3
        // inflates a separate plain end layout, and every other type links to adding
        // subscriptions.
        return new StateProvider() {
            @Override
            public View create(ViewGroup parent) {
                final Context context = parent.getContext();
                final View endView = LayoutInflater.from(context).inflate(R.layout.adapter_serial_end, parent, false);
                final TextView footer = (TextView) endView.findViewById(R.id.txt_end);
                // The movement method lets the clickable span set below receive taps on the footer
                // text.
                footer.setMovementMethod(LinkMovementHelper.ClickableSpanMovementMethod.getInstance());
                if (FollowedSerialAdapter.this.listType == 2) {
                    String textMessage = context.getString(R.string.to_discover_more_novel);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textMessage);
                    // The clickable part runs from the first occurrence of the character 更 to the
                    // end of the string; for a 10-character message with it at index 6, the span
                    // covers 6 to 10. If the character is absent, the footer keeps its inflated
                    // text with no link.
                    int start = textMessage.indexOf("更");
                    int end = textMessage.length();
                    if (start <= -1) return endView;

                    spannableStringBuilder.setSpan(new NoUnderlineClickableSpan() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View widget) {
                            if (!ViewUtils.isRepeatClick(widget)) {
                                // Main-tab event 1004 is posted only when the app config reports
                                // available; otherwise a tap only reaches the tracker.
                                if (AppConfigManager.getInstance().isAvailable()) {
                                    EventBus.getInstance().post(new MainTabEvent(1004));
                                }
                            }
                            // Tracking runs for every tap, including repeated taps that were
                            // otherwise ignored.
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                        }
                    }, start, end, 0);

                    footer.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                } else if (FollowedSerialAdapter.this.listType == 3) {
                    // This layout is returned in place of endView, so switchTheme recolors it only
                    // if it happens to contain a txt_end view.
                    return LayoutInflater.from(context).inflate(com.sybevik.jianshu.R.layout.footer_item_end_normal, parent, false);
                } else {
                    String textMessage = context.getString(com.sybevik.jianshu.R.string.to_discover_more_zuthor_and_collection);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textMessage);
                    int start = textMessage.indexOf("更");
                    int end = textMessage.length();
                    if (start <= -1) return endView;

                    spannableStringBuilder.setSpan(new NoUnderlineClickableSpan() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View widget) {
                            if (!ViewUtils.isRepeatClick(widget)) {
                                // The jump to adding subscriptions is posted with the footer
                                // view's own context.
                                BusinessBus.post(endView.getContext(), "mainApps/jumpToAddSubscribe");
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                        }
                    }, start, end, 0);

                    footer.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                }
                return endView;
            }

            @Override
            public void switchTheme(View rootView) {
                TypedValue typedValue = new TypedValue();
                Context context = rootView.getContext();
                Resources.Theme theme = context.getTheme();

                TextView textView = rootView.findViewById(R.id.txt_end);
                // Footers without a txt_end view keep their colors unchanged.
                if (textView == null) {
                    return;
                }

                theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_b1_color, typedValue, true);
                // The footer text takes the text_b1_color value resolved from the current theme.
                textView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
        };
    }

    /**
     * Keeps the theme's link color for clickable footer text but drops the underline that
     * ClickableSpan draws by default.
     */
    abstract class NoUnderlineClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    public static class FollowedSerialViewHolder extends ThemeViewHolder {
        private ImageView coverImage;
        private ImageView avatarView;
        private RelativeLayout itemLayout;
        private TextView titleView;
        private TextView updateView;
        private TextView descView;
        private TextView authorNameView;
        private Context context;
        /**
         * The cover URL is width-limited to 50dp, with 70dp passed as the maximum size.
         */
        private final int coverWidth = DeviceUiUtils.dpToPx(50);
        private final int coverMaxSize = DeviceUiUtils.dpToPx(70);
        private int spacing;
        private int listType;

        FollowedSerialViewHolder(View itemView, int type) {
            super(itemView);
            context = itemView.getContext();
            // Used as the corner radius when the rounded cover is loaded.
            spacing = context.getResources().getDimensionPixelSize(com.sybevik.jianshu.R.dimen.spacing_3dp);
            listType = type;
            itemLayout = itemView.findViewById(R.id.rl_followed_serial_item);
            coverImage = itemView.findViewById(com.sybevik.jianshu.R.id.iv_serial_cover);
            titleView = itemView.findViewById(com.sybevik.jianshu.R.id.tv_serial_title);
            updateView = itemView.findViewById(R.id.tv_serial_update);
            descView = itemView.findViewById(R.id.tv_serial_desc);
            avatarView = itemView.findViewById(com.sybevik.jianshu.R.id.iv_avatar);
            authorNameView = itemView.findViewById(com.sybevik.jianshu.R.id.tv_nickname);
        }

        @Override
        public void switchTheme(@NonNull TypedValue typedValue) {
            // Each themed view is null-checked before use; the one TypedValue is overwritten by
            // each resolve, so each resourceId is read right after its own resolve.
            super.switchTheme(typedValue);

            Resources.Theme theme = context.getTheme();

            if (itemLayout != null) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.press_selector, typedValue, true);
                itemLayout.setBackgroundResource(typedValue.resourceId);
            }
            // The divider is looked up on every theme switch rather than kept in a field.
            View lineView = itemView.findViewById(com.sybevik.jianshu.R.id.bottom_line);
            if (lineView != null) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
                lineView.setBackgroundResource(typedValue.resourceId);
            }
            if (titleView != null) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
                titleView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
            if (updateView != null) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_b1_71, typedValue, true);
                updateView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
            if (descView != null) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_b1_71, typedValue, true);
                descView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
            if (authorNameView != null) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_1, typedValue, true);
                authorNameView.setTextColor(context.getResources().getColor(typedValue.resourceId));
            }
        }

        void bind(final FollowedSerialRespModel.SubscriptionsBean item) {
            // A null item returns before any view is touched.
            if (item == null) return;
            String coverUrl = ImageUrlUtil.widthLimitedUrl(item.getImage(), coverWidth, coverMaxSize);
            ImageLoader.loadRoundedCornerImage(context, coverUrl, spacing, coverImage);
            titleView.setText(item.getName());
            // The count fills the badge text even when the badge is hidden, so the string is
            // formatted for every bound item.
            int updateCount = item.getUnread_count();
            updateView.setVisibility(item.isHas_update() ? View.VISIBLE : View.GONE);
            updateView.setText(context.getString(R.string.followed_serial_chapter_update, updateCount));
            descView.setText(item.getLatest_note_title());
            // The else branch clears the icon so a recycled row that showed a paid item does not
            // keep it.
            if (item.isPaid()) {
                descView.setCompoundDrawablesWithIntrinsicBounds(com.sybevik.jianshu.R.drawable.icon_feed_paid_note, 0, 0, 0);
                descView.setCompoundDrawablePadding(DeviceUiUtils.dpToPx(5));
            } else {
                descView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // A new listener is attached on each bind and captures this item, so a tap acts on the
            // row's current data.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Clearing has_update on the model keeps the badge hidden when this row is
                    // bound again later, not just until the next bind.
                    if (item.isHas_update()) {
                        item.setHas_update(false);
                        updateView.setVisibility(View.GONE);
                    }
                    String bookId;
                    // For types other than 3 the id is the part of source_identity before the
                    // first colon, so 123:abc gives 123 and a value with no colon is used whole;
                    // type 3 uses the numeric notebook_id.
                    if (listType != 3) {
                        bookId = item.getSource_identity().split(":")[0];
                    } else {
                        bookId = String.valueOf(item.getNotebook_id());
                    }
                    // The cast requires the row's view to have been inflated with an Activity
                    // context.
                    NotebookOpener.openNotebook((Activity) context, bookId, "关注");
                    BusinessBus.post(context, "novel/toPostAnalysisEvent", 3021, item.getName());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            if (item.getAuthor() != null) {
                authorNameView.setText(item.getAuthor().getNickname());
                // An empty avatar URL hides the image; a non-empty one shows it and loads it at
                // 18dp square.
                if (TextUtils.isEmpty(item.getAuthor().getAvatar())) {
                    avatarView.setVisibility(View.GONE);
                } else {
                    avatarView.setVisibility(View.VISIBLE);
                    String avtarUrl = ImageUrlUtil.widthLimitedUrl(item.getAuthor().getAvatar(), avatarSize, avatarSize);
                    ImageLoader.loadAvatar(context, avatarView, avtarUrl);

                }
            }
        }
    }


    /**
     * 最近更新降序排
     */
    public static class RecentlyUpdatedComparator implements Comparator<FollowedSerialRespModel.SubscriptionsBean> {
        @Override
        public int compare(FollowedSerialRespModel.SubscriptionsBean o1, FollowedSerialRespModel.SubscriptionsBean o2) {
            // Sorts descending by last_updated_at. With o1 at 100 and o2 at 200 the result is
            // positive, so o2 sorts first.
            return Long.compare(o2.getLast_updated_at(), o1.getLast_updated_at());
        }
    }

    public void mergeItems(List<FollowedSerialRespModel.SubscriptionsBean> inNewsList) {
        // A null batch fails here with a NullPointerException before the list is touched.
        Preconditions.checkNotNull(inNewsList);
        // An empty batch leaves the items as they are and only notifies a zero-length range.
        if (inNewsList.size() <= 0) {
            notifyItemRangeChanged(0, 0);
            return;
        }
        List<FollowedSerialRespModel.SubscriptionsBean> allItems = getAllItems();
        for (FollowedSerialRespModel.SubscriptionsBean item : inNewsList) {
            // indexOf uses the bean's equals, so that method decides which incoming items count as
            // existing subscriptions.
            int index = allItems.indexOf(item);
            if (index > -1) {
                // Matches are replaced in place and new items are appended; existing [A, B] merged
                // with [B', C] gives [A, B', C] before sorting.
                allItems.set(index, item);
            } else {
                allItems.add(item);
            }
        }
        // Sorting can move any item, so the whole range is then notified as changed rather than as
        // moves or insertions.
        Collections.sort(allItems, new RecentlyUpdatedComparator());
        notifyItemRangeChanged(0, allItems.size());
    }

}
