/*
 * Shows one recommended article from a feed as a list item: author avatar and nickname, title,
 * description, a subtitle or publish time, a line of view, comment, like and reward counts, and
 * either an attached book card or a list image. bindData hands the Flow to bindFlow, which first
 * clears every view and the cached flow, flowObject, note and user fields, then fills in whatever
 * nested parts are present. onClick later reads those same fields to route a tap to the article,
 * the author page, the feed menu, a collection or a notebook. switchTheme re-resolves theme
 * attributes and recolors the views whenever the theme changes.
 */
package com.obrovan.jshulib.flow.holder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.core.http.models.flow.FlowNote;
import com.sybevik.jianshu.core.http.models.flow.FlowObject;
import com.sybevik.jianshu.core.http.models.flow.Menu;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.flow.adapter.FlowMenuManager;
import com.obrovan.jshulib.flow.util.IRemovedItemListener;
import com.obrovan.jshulib.manager.ArticleClickedCache;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.ImageUrlUtil;

import org.jetbrains.annotations.Nullable;

public class RecommendViewHolder extends BaseFlowViewHolder implements View.OnClickListener {
    private Context context;
    private TextView nicknameView;
    private TextView titleView;
    private TextView descView;
    private TextView timeView;
    private TextView collectionView;
    private TextView bottomTimeView;
    private ImageView adSmallView;
    private ImageView avatarView;
    private LinearLayout rootLayout;
    private LinearLayout adContainer;
    private ImageView adOnlyView;
    private ImageView articleImageView; // 文章配图
    private TextView adMenuView;
    private final ImageView paidNoteView;
    private RelativeLayout bookLayout;
    private RoundedImageView bookImageView; // 书籍封面
    private TextView bookTitleView;
    private TextView bookLabelView;
    /**
     * Width of the list image in pixels: screen width minus 30dp. For example, a 1080px screen
     * where 30dp is 90px gives 990px. Together with the fixed 120dp height, it sizes both the
     * image URL and the Glide override.
     */
    private int imageWidth = ScreenUtils.getScreenWidth() - DeviceUiUtils.dpToPx(30.0F);
    private int imageHeight = DeviceUiUtils.dpToPx(120.0F);
    /**
     * Supplied once at construction. Its source and extra param are copied into every article-open
     * message and into the buy source, so it must be non-null before a bound row is tapped.
     */
    private FeedTraceEvent traceEvent;
    /**
     * The four bound-model fields below are nulled by resetViews and set by bindFlow only as far
     * as each nested level exists; onClick treats null as "nothing to open".
     */
    private Flow flow;
    private FlowObject flowObject;
    private FlowNote note;
    private FlowNote.UserBean user;
    /**
     * Passed to FlowMenuManager when the item menu is shown; it stays null until
     * setRemovedItemListener is called.
     */
    private IRemovedItemListener removedItemListener;

    /**
     * Inflates the row without attaching it to the parent and looks up every view once. It
     * registers this holder as the click listener on six views; the book card gets its listener
     * only in bindFlow, when a book is present.
     */
    public RecommendViewHolder(ViewGroup parent, FeedTraceEvent feedTraceEvent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.flow_item_recommend, parent, false));
        context = parent.getContext();
        traceEvent = feedTraceEvent;
        nicknameView = itemView.findViewById(R.id.tv_nickname);
        timeView = itemView.findViewById(R.id.tv_time);
        titleView = itemView.findViewById(R.id.tv_title);
        descView = itemView.findViewById(R.id.tv_desc);
        collectionView = itemView.findViewById(R.id.tv_collection);
        bottomTimeView = itemView.findViewById(R.id.tv_time_bottom);
        adSmallView = itemView.findViewById(R.id.iv_ad_small);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        articleImageView = itemView.findViewById(R.id.iv_article_image);
        rootLayout = itemView.findViewById(R.id.ll_root);
        adContainer = itemView.findViewById(R.id.ll_ad_container);
        adOnlyView = itemView.findViewById(R.id.iv_ad_only);
        adMenuView = itemView.findViewById(R.id.tv_ad_menu);
        paidNoteView = itemView.findViewById(R.id.iv_paid_note); // 付费文章
        bookLayout = itemView.findViewById(R.id.book_ll);
        bookImageView = itemView.findViewById(R.id.book_img);
        bookTitleView = itemView.findViewById(R.id.book_title);
        bookLabelView = itemView.findViewById(R.id.book_label);
        rootLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        adContainer.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        adOnlyView.setOnClickListener(this);
    }

    /**
     * Holders are reused for different items, so this hides every optional part, clears text,
     * restores the default avatar drawable and drops the previous model. Without it, a bind that
     * returns early would keep the old item's content and click targets.
     */
    private void resetViews() {
        nicknameView.setText("");
        titleView.setText("");
        descView.setText("");
        collectionView.setText("");
        bottomTimeView.setText("");
        timeView.setText("");
        bookLayout.setVisibility(View.GONE);
        paidNoteView.setVisibility(View.GONE);
        rootLayout.setSelected(false);
        avatarView.setImageResource(R.drawable.tx_image);
        adSmallView.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        adOnlyView.setVisibility(View.GONE);
        collectionView.setVisibility(View.GONE);
        articleImageView.setVisibility(View.GONE);
        user = null;
        note = null;
        flowObject = null;
        flow = null;
    }

    public void setRemovedItemListener(IRemovedItemListener removedItemListener) {
        this.removedItemListener = removedItemListener;
    }

    @Override
    public void bindData(@Nullable Flow flow, int position) {
        // The base class sees the item before this row's own binding runs.
        super.bindData(flow, position);
        bindFlow(flow);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are ignored, but they are still reported to the analytics helper
        // before returning, just as the normal path reports at the end.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_root) {
            if (note != null) {
                // Marks the row selected at once and records the note id as a string, so later
                // binds of the same note restore the selected (read) state from
                // ArticleClickedCache.
                rootLayout.setSelected(true);
                ArticleClickedCache.getInstance().markClicked(note.getId() + "");
                TraceEventMessage traceEventMessage = new TraceEventMessage();
                traceEventMessage.setSource(traceEvent.getSource());
                traceEventMessage.setExtraParam(traceEvent.getExtraParam());
                BusinessBus.post(context, "article/callArticleDetailActivityWithTrace", note.getId() + "",traceEventMessage);
                // The trace source is also stored as the buy source, so a later purchase is
                // attributed to this feed.
                PayTrackEventManager.Companion.getMEventmodel().setBuy_source(traceEvent.getSource());
            }
        } else if (id == R.id.tv_nickname || id == R.id.iv_avatar) {
            // Opening the author page needs an Activity context and a bound user; otherwise the
            // tap does nothing.
            if (user != null && context instanceof Activity) {
                BusinessBus.post(context, "mainApps/toUserCenter", user.getId(), "信息流");
            }
        } else if (id == R.id.ll_ad_container || id == R.id.iv_ad_only) {
            if (flow != null && flow.getMenu() != null) {
                // The flow's mon value is copied onto the menu before showing it, so the menu
                // carries the item it belongs to.
                flow.getMenu().setFlowMon(flow.getMon());
                FlowMenuManager.INSTANCE.showMenu(context, flow.getMenu(), removedItemListener);
            }
        } else if (id == R.id.tv_collection) {
            if (flowObject != null) {
                FlowNote.VipCollectionBean bean = note.getVipCollection();
                if (bean != null) {
                    if (context instanceof Activity) {
                        // The collection is opened by its numeric id converted to a string, with
                        // an empty second argument.
                        BusinessBus.post(context, "mainApps/callCollectionActivity", String.valueOf(bean.getId()), "");
                    }
                }
            }
        } else if (id == R.id.book_ll) {
            if (note != null && note.getBook() != null) {
                FlowNote.FlowNoteBookModel bean = note.getBook();
                // Only positive notebook ids open anything. The context is cast to Activity here,
                // so this path requires the holder to be created inside an Activity.
                if (bean.getNotebook_id() > 0) {
                    NotebookOpener.openNotebook((Activity)context, String.valueOf(bean.getNotebook_id()), "简友圈");
                    PayTrackEventManager.Companion.getMEventmodel().setBuy_source("发现页信息流");
                }
            }
        }
       SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue) {
        super.switchTheme(typedValue);
        //更改背景
        Resources.Theme theme = context.getTheme();
        TypedValue value = new TypedValue();
        LinearLayout rootLayout = itemView.findViewById(R.id.ll_root);
        if (rootLayout != null) {
            theme.resolveAttribute(R.attr.press_selector, value, true);
            rootLayout.setBackgroundResource(value.resourceId);
        }
        ImageView avatarView = itemView.findViewById(R.id.iv_avatar);
        if (avatarView != null) {
            theme.resolveAttribute(R.attr.avatar_border, value, true);
            avatarView.setBackgroundResource(value.resourceId);
        }

        TextView nameView = itemView.findViewById(R.id.tv_nickname);
        if (nameView != null) {
            theme.resolveAttribute(R.attr.text_color_1, value, true);
            nameView.setTextColor(context.getResources().getColor(value.resourceId));
        }

        TextView timeTextView = itemView.findViewById(R.id.tv_time);
        if (timeTextView != null) {
            theme.resolveAttribute(R.attr.gray500, value, true);
            timeTextView.setTextColor(context.getResources().getColor(value.resourceId));
        }

        TextView titleView = itemView.findViewById(R.id.tv_title);
        if (titleView != null && rootLayout != null) {
            theme.resolveAttribute(R.attr.note_read_state_color, value, true);
            // The title's selected state is copied from the root, so the note_read_state_color
            // state list shows the read or unread color.
            titleView.setSelected(rootLayout.isSelected());
            titleView.setTextColor(context.getResources().getColorStateList(value.resourceId));
        }

        TextView tvDesc = itemView.findViewById(R.id.tv_desc);
        if (tvDesc != null) {
            theme.resolveAttribute(R.attr.gray500, value, true);
            tvDesc.setTextColor(context.getResources().getColor(value.resourceId));
        }

        TextView tvBottomTime = itemView.findViewById(R.id.tv_time_bottom);
        if (tvBottomTime != null) {
            theme.resolveAttribute(R.attr.gray500, value, true);
            tvBottomTime.setTextColor(context.getResources().getColor(value.resourceId));
        }

        TextView tvCommentCount = itemView.findViewById(R.id.tv_comment);
        if (tvCommentCount != null) {
            theme.resolveAttribute(R.attr.gray500, value, true);
            tvCommentCount.setTextColor(context.getResources().getColor(value.resourceId));
        }
        TextView tvLikeCount = itemView.findViewById(R.id.tv_like);
        if (tvLikeCount != null) {
            theme.resolveAttribute(R.attr.gray500, value, true);
            tvLikeCount.setTextColor(context.getResources().getColor(value.resourceId));
        }

        TextView tvRewards = itemView.findViewById(R.id.tv_reward);
        if (tvRewards != null) {
            theme.resolveAttribute(R.attr.gray500, value, true);
            tvRewards.setTextColor(context.getResources().getColor(value.resourceId));
        }

        View bottomLine = itemView.findViewById(R.id.bottom_line);
        if (bottomLine != null) {
            theme.resolveAttribute(R.attr.bg_mine, value, true);
            bottomLine.setBackgroundResource(value.resourceId);
        }

        TextView adTextView = itemView.findViewById(R.id.tv_ad_menu);
        if (adTextView != null) {
            theme.resolveAttribute(R.attr.ad_text_color, value, true);
            adTextView.setTextColor(context.getResources().getColor(value.resourceId));
        }

        View image = itemView.findViewById(R.id.iv_article_image);
        if (image != null) {
            theme.resolveAttribute(R.attr.gray100, value, true);
            image.setBackgroundResource(value.resourceId);
        }

        // These book views use the fields set in the constructor rather than a fresh lookup.
        if (bookLayout != null) {
            theme.resolveAttribute(R.attr.bg_flow_novel, value, true);
            bookLayout.setBackgroundResource(value.resourceId);
        }

        if (bookImageView != null) {
            theme.resolveAttribute(R.attr.gray200, value, true);
            bookImageView.setBackgroundResource(value.resourceId);
        }

        if (bookTitleView != null) {
            theme.resolveAttribute(R.attr.gray900, value, true);
            bookTitleView.setTextColor(context.getResources().getColor(value.resourceId));
        }
    }

    private void bindFlow(Flow flow) {
        // State is cleared first, then the flow is stored even if it turns out empty. Binding
        // stops at the first missing level: flow, flowObject or note.
        resetViews();
        this.flow = flow;
        if (flow == null || flow.getFlowObject() == null) {
            return;
        }
        FlowObject flowObject = flow.getFlowObject();
        if (flowObject == null) {
            return;
        }
        this.flowObject = flowObject;
        FlowNote note = flowObject.getFlowNote();
        if (note == null) {
            return;
        }
        this.note = note;

        titleView.setText(note.getTitle());
        // An empty or null title or description hides its view instead of leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(note.getTitle()) ? View.GONE : View.VISIBLE);
        descView.setText(note.getDesc());
        descView.setVisibility(TextUtils.isEmpty(note.getDesc()) ? View.GONE : View.VISIBLE);
        // A non-empty subtitle takes precedence; otherwise the first-shared time is formatted.
        if (!TextUtils.isEmpty(note.getSubtitle())) {
            timeView.setText(note.getSubtitle());
        } else {
            timeView.setText(formatTime(note.getFirstSharedAt()));
        }

        // Restores the read highlight from the clicked-article cache, keyed by the note id as a
        // string.
        rootLayout.setSelected(ArticleClickedCache.getInstance().isClicked(note.getId() + ""));

        // One of four format strings is chosen by two tests: commentable or not, and rewards above
        // zero or not. For example, a commentable note with 0 rewards uses the three-value string
        // of views, comments and likes. A non-commentable note with 3 rewards uses views, likes
        // and rewards.
        String shareTimeAndCommentsText = "";
        if (note.isCommentable() == true) {
            if(note.getTotalRewardsCount() > 0){
                shareTimeAndCommentsText = context.getString(
                        R.string.view_count_comment_count_like_count_reward_count,
                        note.getViewsCount(), note.getCommentsCount(), note.getLikesCount(), note.getTotalRewardsCount());
            }else {
                shareTimeAndCommentsText = context.getString(
                        R.string.view_count_comment_count_like_count,
                        note.getViewsCount(), note.getCommentsCount(), note.getLikesCount());
            }
        } else {
            if(note.getTotalRewardsCount() > 0){
               shareTimeAndCommentsText = context.getString(
                        R.string.view_count_like_count_reward_count,
                        note.getViewsCount(),note.getLikesCount(), note.getTotalRewardsCount());
            }else {
                shareTimeAndCommentsText = context.getString(
                        R.string.view_count_like_count,
                        note.getViewsCount(), note.getLikesCount());
            }
        }
        bottomTimeView.setText(shareTimeAndCommentsText);

        FlowNote.FlowNoteBookModel bookModel = note.getBook();
        if (bookModel != null) {
            String img = bookModel.getImage();
            String title = bookModel.getName();
            List<Notebook.CategoryModel> categories = bookModel.getCategories();

            // The cover is requested at 30x40dp. Its URL is forced to https and carries that size,
            // so the server returns a small image. An empty image URL leaves the cover untouched.
            if (!TextUtils.isEmpty(img)) {
                int width = DeviceUiUtils.dpToPx(30.0F);
                int height = DeviceUiUtils.dpToPx(40.0F);
                img = ImageUrlUtil.ensureHttpsUrl(img);
                img = ImageUrlUtil.sizedImageUrl(img, width, height);
                ImageLoader.loadImage(context, bookImageView, img, width, height, 0, 0);
            }

            if (!TextUtils.isEmpty(title)) {
                bookTitleView.setText(title);
            }

            // Non-empty category names are joined with "·", e.g. ["A", "B"] gives "A·B". The
            // separator is left out before the first appended name. Null or empty lists clear the label.
            if (categories != null && !categories.isEmpty()) {
                int count = categories.size();
                StringBuilder tagSb = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    Notebook.CategoryModel cateGroup = categories.get(i);
                    if (cateGroup != null) {
                        String cateName = cateGroup.getName();
                        if (!TextUtils.isEmpty(cateName)) {
                            if (tagSb.length() == 0) {
                                tagSb.append(cateName);
                            } else {
                                tagSb.append("·" + cateName);
                            }

                        }
                    }
                }
                bookLabelView.setText(tagSb.toString());
            }else {
                bookLabelView.setText("");
            }

            // The paid icon and its 5dp padding are set or cleared on every bind, because a reused
            // holder may still show the previous item's icon.
            if (bookModel.isPaid()) {
                bookLabelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_feed_paid_book, 0, 0, 0);
                bookLabelView.setCompoundDrawablePadding(DeviceUiUtils.dpToPx(5.0F));
            } else {
                bookLabelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            bookLayout.setVisibility(View.VISIBLE);
            // The listener is attached only when a book card is shown, so book_ll taps reach
            // onClick only for notes with a book.
            bookLayout.setOnClickListener(this);
        } else {
            bookLayout.setVisibility(View.GONE);
        }

        // The paid-article badge appears only when no book card is shown.
        if (note.isPaid() && note.getBook() == null) {
            paidNoteView.setVisibility(View.VISIBLE);
        } else {
            paidNoteView.setVisibility(View.GONE);
        }

        // The list image is shown only for notes without a book that have a list image URL, and
        // only while NetworkConnectChangedManager allows image loading; otherwise it stays hidden.
        if (note.getBook() == null && !TextUtils.isEmpty(note.getListImage())) {
            if (NetworkConnectChangedManager.getInstance().canLoadImage()) {
                articleImageView.setVisibility(View.VISIBLE);
                // The image is requested at the precomputed imageWidth x imageHeight, and the
                // result is cached on disk as DiskCacheStrategy.RESOURCE.
                String listImg = ImageUrlUtil.scaledImageUrl(note.getListImage(), 1, 60, imageWidth, imageHeight);
                com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(context).load(listImg);
                // Glide first shows a 10% size thumbnail, then center-crops the full image into
                // the fixed size without a transition animation.
                request.thumbnail(0.1F);
                request.override(imageWidth, imageHeight);
                request.centerCrop();
                request.dontAnimate();
                request.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                request.into(articleImageView);
            } else {
                articleImageView.setVisibility(View.GONE);
            }
        } else {
            articleImageView.setVisibility(View.GONE);
        }

        // The user is cached for avatar and nickname taps only when present. An empty avatar URL
        // keeps the default drawable set in resetViews.
        if (note.getUser() != null) {
            this.user = note.getUser();
            FlowNote.UserBean author = note.getUser();
            if (!TextUtils.isEmpty(author.getAvatar())) {
                ImageLoader.loadAvatar(context, avatarView, author.getAvatar());
            }
            nicknameView.setText(author.getNickname());
        }

        Menu menu;
        // A menu with a title shows the container with that text. A menu without a title shows
        // only the standalone icon, and no menu hides both. Either view opens the same menu in
        // onClick.
        if (flow.getMenu() != null && (menu = flow.getMenu()) != null) {
            if (!TextUtils.isEmpty(menu.getTitle())) {
                adContainer.setVisibility(View.VISIBLE);
                adOnlyView.setVisibility(View.GONE);
                adMenuView.setText(menu.getTitle());
            } else {
                adContainer.setVisibility(View.GONE);
                adOnlyView.setVisibility(View.VISIBLE);
            }
        } else {
            adContainer.setVisibility(View.GONE);
            adOnlyView.setVisibility(View.GONE);
        }

        // The collection label is shown only for a non-empty title; with no collection, it stays
        // hidden from resetViews.
        FlowNote.VipCollectionBean bean = note.getVipCollection();
        if (bean != null) {
            collectionView.setVisibility(!TextUtils.isEmpty(bean.getTitle()) ? View.VISIBLE : View.GONE);
            collectionView.setText(bean.getTitle());

        }

    }

    /**
     * The timestamp is in seconds and is multiplied by 1000 for formatDate. The pattern omits the
     * year when isThisYear is true for the raw value: for example, "MM.dd HH:mm" in the current
     * year and "yyyy.MM.dd HH:mm" otherwise.
     */
    private String formatTime(long timestamp) {
        long trueTimestamp = timestamp * 1000;
        return DateFormatUtil.formatDate(trueTimestamp, DateFormatUtil.isThisYear(timestamp) ? "MM.dd HH:mm" : "yyyy.MM.dd HH:mm");
    }
}
