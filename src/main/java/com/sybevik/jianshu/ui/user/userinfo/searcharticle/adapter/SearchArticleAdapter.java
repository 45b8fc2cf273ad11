/*
 * Binds article search results on a user page to a RecyclerView in two row kinds, chosen by each
 * item's type code: 260 for a note row and 261 for a header with a sort-order spinner. Binding a
 * note fills in its texts, dates and counters, stores the note id as the row's tag and sets this
 * adapter as the click listener. onClick reads that tag back to open the article or a preview and
 * to log a tracking event. The three constructor flags decide which dates, labels and event values
 * appear, and the header reports the chosen order through OrderSelectListener.
 */
package com.sybevik.jianshu.ui.user.userinfo.searcharticle.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.SearchNote;
import com.sybevik.jianshu.core.http.models.SearchingResultItem;
import com.sybevik.jianshu.jsuser.R;
import com.obrovan.jshulib.flow.util.TagSpanHelper;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.DateFormatUtil;

public class SearchArticleAdapter extends AutoFlipOverRecyclerViewAdapter<SearchingResultItem> implements View.OnClickListener {


    /**
     * Used for resources, navigation posts and the highlight color; when it is null, onClick only
     * reports the click and highlightColor stays 0.
     */
    private Context context;
    /**
     * isOwnProfile picks the date or label layout in bindNote and the tracked origin; isPublished
     * picks between opening the article detail and previewing a private note; isTrackEnabled picks
     * which origin label is logged for published notes.
     */
    private boolean isOwnProfile = false;
    private boolean isPublished = false;
    private boolean isTrackEnabled = false;
    private OrderSelectListener orderListener;
    private int highlightColor;

    public SearchArticleAdapter(Context context, boolean isOwnProfile, boolean isPublished, boolean isTrack) {
        this.context = context;
        this.isOwnProfile = isOwnProfile;
        this.isPublished = isPublished;
        this.isTrackEnabled = isTrack;
        initHighlightColor();
    }

    @Override
    public int getViewType(int position) {
        // The item's own type code is the view type, so the create and bind methods must agree on
        // the codes 260 and 261.
        return getItem(position).getType();
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == 260) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_note, parent, false);
            return new SearchArticleNoteHolder(view);
        } else if (viewType == 261) {
            View view = LayoutInflater.from(context).inflate(R.layout.header_search_article, parent, false);
            return new SearchArticleHeaderHolder(view);
        }
        return null;
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);

        SearchingResultItem item = getItem(position);

        int viewType = item.getType();
        if (viewType == 260) {
            SearchNote note = item.getNote();
            SearchArticleNoteHolder searchHolder = (SearchArticleNoteHolder) holder;
            bindNote(searchHolder, note);
            View v = searchHolder.itemView;
            // The id is stored as a String tag, which onClick casts back and, for unpublished
            // notes, parses as a long, so it must be numeric text.
            v.setTag(String.valueOf(note.id));
            v.setOnClickListener(this);
        } else if (viewType == 261) {
            // The instanceof check guards the cast, so a header item bound to any other holder is
            // skipped instead of throwing.
            if (holder instanceof SearchArticleHeaderHolder) {
                setupOrderSpinner((SearchArticleHeaderHolder) holder);
            }
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Repeat clicks and a missing context stop here but still report to
        // SensorsDataAutoTrackHelper, as the end of the method does, so each path records the
        // click once.
        if (ViewUtils.isRepeatClick(view) || context == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        int viewId = view.getId();
        // The row-root and view-all branches read an Integer position tag and pass that item's
        // search key to the search detail route, with 4 or 8 respectively; only the row-root
        // branch logs search_result.
        if (viewId == R.id.view_root) {
            Integer clickedPosition = (Integer) view.getTag();
            SearchingResultItem item = getItem(clickedPosition);
            String key = item.getSearchKey();
            BusinessBus.post(context, "mainApps/to_search_detail", 4, key);

            Map<String, String> param = new HashMap<>();
            param.put("page_from", String.valueOf(0));
            param.put("click_from", "文集");
            EventTracker.trackEventMap(view.getContext(), "search_result", param);
        } else if (viewId == R.id.search_note_root) {
            String noteId = (String) view.getTag();
            // Published notes open the article detail by string id; unpublished notes open a
            // preview by numeric id, and only when the context is an Activity.
            if (isPublished) {
                BusinessBus.post(context, "article/callArticleDetailActivity", noteId, "文章搜索");
                // With tracking enabled, the origin distinguishes the user's own profile from
                // another user's page; otherwise it carries the fixed public-articles label.
                if (isTrackEnabled) {
                    EventTracker.trackContextListEvent(context, "click_object_search_note_result",
                            EventTracker.toStringList(new String[]{"origin"}),
                            EventTracker.toList(new String[]{isOwnProfile ? "我的用户主页" : "他人用户页"}));
                } else {
                    EventTracker.trackContextListEvent(context, "click_object_search_note_result",
                            EventTracker.toStringList(new String[]{"origin"}), EventTracker.toList(new String[]{"我的公开文章"}));
                }
            } else {
                if (context instanceof Activity) {
                    BusinessBus.post(context, "mainApps/article_preview", Long.parseLong(noteId), -1);
                    EventTracker.trackContextListEvent(context, "click_object_search_note_result",
                            EventTracker.toStringList(new String[]{"origin"}), EventTracker.toList(new String[]{"我的私密文章"}));
                }
            }

        } else if (viewId == R.id.view_all_root) {
            Integer clickedPosition = (Integer) view.getTag();
            SearchingResultItem item = getItem(clickedPosition);
            String key = item.getSearchKey();
            BusinessBus.post(context, "mainApps/to_search_detail", 8, key);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void setupOrderSpinner(SearchArticleHeaderHolder holder) {
        // Runs on every header bind, giving the spinner a new ArrayAdapter and listener each time,
        // with separate layouts for the closed item and the drop-down rows.
        String[] orders = context.getResources().getStringArray(R.array.search_note_order);
        ArrayAdapter<String> sapAdapter = new ArrayAdapter<>(context, R.layout.textview1, orders);
        sapAdapter.setDropDownViewResource(R.layout.textview2);
        holder.orderSpinner.setAdapter(sapAdapter);
        holder.orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Receives the index in search_note_order; without a listener the selection is
                // only reported to the tracking helper.
                if (null != orderListener) {
                    orderListener.onOrderSelected(pos);
                }
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void bindNote(SearchArticleNoteHolder holder, SearchNote note) {
        // Title and description both go through TagSpanHelper with the highlight color, which is 0
        // if the adapter had no context.
        SpannableString title = TagSpanHelper.highlightTags(note.title, highlightColor);
        TextView textTitle = holder.getViewById(R.id.text_article_title);
        textTitle.setText(title);
        SpannableString desc = TagSpanHelper.highlightTags(note.desc, highlightColor);
        TextView textContent = holder.getViewById(R.id.text_article_content);
        textContent.setText(desc);
        // A note without a user gets an empty author; this value is shown only on other users'
        // profiles.
        String author = null != note.user ? note.user.nickname : "";
        TextView textAuthor = holder.getViewById(R.id.author);
        // Own profile: published notes show the first share date. Unpublished notes show a fixed
        // label, plus an update time only when content_updated_at is above 0. Other profiles show
        // the author, and tv_time shows the share time only when first_shared_at is above 0.
        if (isOwnProfile) {
            if (isPublished) {
                textAuthor.setText(DateFormatUtil.formatDate(note.first_shared_at));
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.wei_gong_kai)).append(" ");
                if (note.content_updated_at > 0) {
                    sb.append("更新于 " + DateFormatUtil.formatDate(note.content_updated_at));
                }
                textAuthor.setText(sb.toString());
            }
        } else {
            textAuthor.setText(author);
            TextView textTime = holder.getViewById(R.id.tv_time);
            if (note.first_shared_at > 0) {
                String date = DateFormatUtil.formatShareTime(note.first_shared_at);
                textTime.setText(date);
            } else {
                textTime.setText("");
            }
        }
        ImageView ivPaid = holder.getViewById(R.id.iv_paid);
        TextView tvSee = holder.getViewById(R.id.tv_see);
        TextView tvComment = holder.getViewById(R.id.tv_comment);
        TextView tvLike = holder.getViewById(R.id.tv_like);
        TextView tvReward = holder.getViewById(R.id.tv_reward);

        // Each counter is hidden at zero or below but still gets its text, e.g. comments_count 0
        // gives a gone "0" and 12 a visible "12"; visibility is set both ways because holders are
        // reused.
        tvComment.setVisibility(note.comments_count > 0 ? View.VISIBLE : View.GONE);
        tvComment.setText(String.valueOf(note.comments_count));

        tvLike.setVisibility(note.likes_count > 0 ? View.VISIBLE : View.GONE);
        tvLike.setText(String.valueOf(note.likes_count));

        tvReward.setVisibility(note.total_rewards_count > 0 ? View.VISIBLE : View.GONE);
        tvReward.setText(String.valueOf(note.total_rewards_count));

        tvSee.setVisibility(note.view_count > 0 ? View.VISIBLE : View.GONE);
        tvSee.setText(String.valueOf(note.view_count));

        ivPaid.setVisibility(note.paid ? View.VISIBLE : View.GONE);
    }

    /**
     * Callback for the header spinner; order is the position picked in the search_note_order
     * array.
     */
    public interface OrderSelectListener {
        void onOrderSelected(int order);
    }

    /**
     * Called once from the constructor, so the color stays fixed for the adapter's lifetime; a
     * null context leaves it at 0.
     */
    private void initHighlightColor() {
        if (this.context != null) {
            highlightColor = this.context.getResources().getColor(R.color.red_100);
        }
    }

}
