/*
 * Binds mixed search result rows, choosing layout and binding by each item's numeric type, and
 * routes their clicks. Types 257 and 258 show up to four users or collections in fixed columns,
 * 260 shows a note with a highlight color, 261 is the note header whose sort buttons and time
 * spinner call the SearchFilterListener, and other types open detail screens. Clicks on the shared
 * listener are told apart by view id and by tags set during binding: a position tag for whole
 * rows, or an id tag plus a kind under key_tag for columns. Each click ends with the view click
 * tracking call.
 */
package com.obrovan.wireless.search.searchresult;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.SearchingResultItem;
import com.obrovan.search.R;
import com.obrovan.wireless.search.SearchingDetailActivity;
import com.obrovan.wireless.search.viewholder.Coll_UserViewHolder;
import com.obrovan.wireless.search.viewholder.NoteHeadViewHolder;
import com.obrovan.wireless.search.viewholder.NoteViewHolder;
import com.obrovan.wireless.search.viewholder.NotebookViewHolder;
import com.obrovan.wireless.search.viewholder.VerticalDividerViewHolder;
import com.obrovan.wireless.search.viewholder.ViewAllViewHolder;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ImageUrlUtil;

public class SearchingAdapter extends AutoFlipOverRecyclerAdapter<SearchingResultItem> implements View.OnClickListener {
    /**
     * Set through setOnItemClickListener; while it is null the spinner neither filters nor tracks,
     * and the sort buttons only update their label and track.
     */
    private SearchFilterListener filterListener;
    /**
     * Avatar size in pixels for 33dp, computed once and used for both thumbnail dimensions.
     */
    private final int avatarSize = DeviceUiUtils.dpToPx(33.0F);
    private int highlightColor;
    /**
     * Theme the highlight color was last read for; compared with the base adapter's theme field.
     */
    private ThemeManager.THEME currentTheme = null;
    /**
     * Labels sent with sort and period tracking events; they start at the relevance and all-time
     * defaults and change only through the header controls.
     */
    private String sortLabel = "按相关度";
    private String timeLabel = "时间不限";
    private Context context;

    public SearchingAdapter(Context context) {
        this.context = context;
        currentTheme = ThemeManager.getTheme();
        loadHighlightColor();
    }

    /**
     * Indexes 0 to 3 map to four fixed slots and any other index gives null, so callers cap the
     * count at 4.
     */
    private RoundedImageView getAvatarView(BaseViewHolder holder, int pos) {
        if (pos == 0) {
            return (RoundedImageView) holder.getViewById(R.id.img_1);
        } else if (pos == 1) {
            return (RoundedImageView) holder.getViewById(R.id.img_2);
        } else if (pos == 2) {
            return (RoundedImageView) holder.getViewById(R.id.img_3);
        } else if (pos == 3) {
            return (RoundedImageView) holder.getViewById(R.id.img_4);
        } else {
            return null;
        }
    }

    private TextView getTitleView(BaseViewHolder holder, int pos) {
        if (pos == 0) {
            return (TextView) holder.getViewById(R.id.txt_1);
        } else if (pos == 1) {
            return (TextView) holder.getViewById(R.id.txt_2);
        } else if (pos == 2) {
            return (TextView) holder.getViewById(R.id.txt_3);
        } else if (pos == 3) {
            return (TextView) holder.getViewById(R.id.txt_4);
        } else {
            return null;
        }
    }

    /**
     * Without a context the color stays 0.
     */
    private void loadHighlightColor() {
        if (context != null) {
            highlightColor = context.getResources().getColor(R.color.red_100);
        }
    }

    /**
     * Re-reads the highlight color only when the base adapter's theme is set and differs from the
     * cached one.
     */
    private void checkThemeChanged() {
        if (theme != null && currentTheme != theme) {
            currentTheme = theme;
            loadHighlightColor();
        }
    }

    /**
     * The item's own type drives both onCreateItemViewHolder and onBindItemViewHolder, so the two
     * must cover the same codes.
     */
    @Override
    public int getViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Repeat taps, and clicks once the context is gone, are tracked but not handled.
        if (ViewUtils.isRepeatClick(v) || context == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Whole rows carry their position as tag; the row type picks detail mode 2 for the
        // collection row type 258 or 1 for the user row type 257.
        if (R.id.coll_user_root == v.getId() && v.getTag() != null) {
            int pos = (int) v.getTag();
            int type = getViewType(pos);
            String keyword = getItem(pos).getSearchKey();
            if (type == 258) {
                SearchingDetailActivity.start(context, 2, keyword);
            } else if (type == 257) {
                SearchingDetailActivity.start(context, 1, keyword);
            }
        } else if (R.id.col_1 == v.getId()
                || R.id.col_2 == v.getId()
                || R.id.col_3 == v.getId()
                || R.id.col_4 == v.getId()) {
            // Columns carry their kind under key_tag and the id string as the default tag, both
            // set in bindUsers or bindCollections.
            String type = (String) v.getTag(R.id.key_tag);
            if ("user".equals(type)) {
                String userId = (String) v.getTag();
                if (context instanceof Activity) {
                    // Navigation needs an Activity, but the user tracking event below is sent
                    // either way.
                    BusinessBus.post((Activity) context, "user/UserCenterActivity", userId);
                }
                Map<String, String> map = new HashMap<>();
                map.put("page_from", String.valueOf(0));
                map.put("click_from", "用户");
                EventTracker.trackEventMap(v.getContext(), "search_result", map);
            } else if ("collection".equals(type)) {
                String collId = (String) v.getTag();
                // For collections, navigation and tracking both happen only with an Activity
                // context.
                if (context instanceof Activity) {
                    BusinessBus.post((Activity) context, "mainApps/callCollectionActivity", collId, "");
                    Map<String, String> map = new HashMap<>();
                    map.put("page_from", String.valueOf(0));
                    map.put("click_from", "专题");
                    EventTracker.trackEventMap(v.getContext(), "search_result", map);
                }

            }
        } else if (R.id.view_root == v.getId()) {
            // Looks up the search key through the row's position tag and opens detail mode 4, then
            // tracks the click.
            int pos = (int) v.getTag();
            String keyword = getItem(pos).getSearchKey();
            SearchingDetailActivity.start(context, 4, keyword);
            Map<String, String> map = new HashMap<>();
            map.put("page_from", String.valueOf(0));
            map.put("click_from", "文集");
            EventTracker.trackEventMap(v.getContext(), "search_result", map);
        } else if (R.id.search_note_root == v.getId()) {
            // Here the tag is a note slug rather than a position; it is posted to the article
            // detail route with a fixed source label.
            String slug = (String) v.getTag();
            BusinessBus.post(context, "article/callArticleDetailActivity", slug, "首页搜索");
            Map<String, String> map = new HashMap<>();
            map.put("page_from", String.valueOf(0));
            map.put("click_from", "文章");
            EventTracker.trackEventMap(v.getContext(), "search_result", map);
        } else if (R.id.view_all_root == v.getId()) {
            // Opens detail mode 8 without a search_result tracking event.
            int pos = (int) v.getTag();
            String keyword = getItem(pos).getSearchKey();
            SearchingDetailActivity.start(context, 8, keyword);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Same slot mapping as getAvatarView, for the clickable column containers.
     */
    private ViewGroup getColumnView(BaseViewHolder holder, int pos) {
        if (pos == 0) {
            return (ViewGroup) holder.getViewById(R.id.col_1);
        } else if (pos == 1) {
            return (ViewGroup) holder.getViewById(R.id.col_2);
        } else if (pos == 2) {
            return (ViewGroup) holder.getViewById(R.id.col_3);
        } else if (pos == 3) {
            return (ViewGroup) holder.getViewById(R.id.col_4);
        } else {
            return null;
        }
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // A holder last bound under another theme is reset, the adapter's color refreshed and the
        // holder tagged, so each holder does this once per theme change.
        if (holder.needsThemeSwitch(theme)) {
            holder.onRecycled();
            checkThemeChanged();
            holder.setThemeTag(theme);
        }

        SearchingResultItem item = getItem(position);

        int type = item.getType();
        // Row tags are rewritten on every bind because holders are reused for other positions, and
        // onClick looks the item up by this tag.
        if (type == 257) {
            bindUsers(holder, item.getUsers());
            final View itemView = holder.getItemView();
            itemView.setTag(position);
            itemView.setOnClickListener(this);
        } else if (type == 258) {
            bindCollections(holder, item.getCollections());
            final View itemView = holder.getItemView();
            itemView.setTag(position);
            itemView.setOnClickListener(this);
        } else if (type == 260) {
            ((NoteViewHolder) holder).bindFlow(context, item.getFlowNote(), highlightColor);
        } else if (type == 261
                && holder instanceof NoteHeadViewHolder) {
            NoteHeadViewHolder noteHeadViewHolder = (NoteHeadViewHolder) holder;
            bindNoteHeader(noteHeadViewHolder);
        } else if (type == 259) {
            // Rows of type 259 and 263 only get a position tag and the shared listener here.
            View itemView = holder.getItemView();
            itemView.setTag(position);
            itemView.setOnClickListener(this);
        } else if (type == 263) {
            final View itemView = holder.getItemView();
            itemView.setTag(position);
            itemView.setOnClickListener(this);
        } else if (type == 264) {
            NotebookViewHolder associatedHolder = (NotebookViewHolder) holder;
            associatedHolder.setNotebookTitle(context.getString(R.string.associated_novel));
            // A new listener is made on every bind so it captures this row's item, opening detail
            // mode 9 with that item's search key.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    map.put("page_from", String.valueOf(0));
                    map.put("click_from", "连载");
                    EventTracker.trackEventMap(context, "search_result", map);
                    SearchingDetailActivity.start(context, 9, item.getSearchKey());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Types 257 and 258 share one layout, as do 259 and 264; a divider holder (262) is created
        // but gets no binding. Unknown types return null.
        if (viewType == 257 || viewType == 258) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_searched_coll_user, parent, false);
            return new Coll_UserViewHolder(view);
        } else if (viewType == 262) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_searched_divider, parent, false);
            return new VerticalDividerViewHolder(view);
        } else if (viewType == 260) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_note_v2, parent, false);
            return new NoteViewHolder(view);
        } else if (viewType == 261) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_note_header, parent, false);
            return new NoteHeadViewHolder(view);
        } else if (viewType == 259) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_searched_notebook, parent, false);
            return new NotebookViewHolder(view);
        } else if (viewType == 263) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_searched_more, parent, false);
            return new ViewAllViewHolder(view);
        } else if (viewType == 264) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_searched_notebook, parent, false);
            return new NotebookViewHolder(view);
        } else {
            return null;
        }
    }

    /**
     * Despite its name, stores the listener for the note header's sort and time controls.
     */
    public void setOnItemClickListener(SearchFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    protected void bindUsers(BaseViewHolder holder, List<CommonUser> users) {
        ((TextView) holder.getViewById(R.id.txt_head)).setText(R.string.associated_user);
        int count = users.size();
        // At most four users are shown, one per column slot.
        count = Math.min(count, 4);
        for (int i = 0; i < count; i++) {
            CommonUser user = users.get(i);
            ViewGroup c = getColumnView(holder, i);
            c.setTag(R.id.key_tag, "user");
            c.setTag(String.valueOf(user.id));
            c.setOnClickListener(this);
            // Column 0 is never hidden here; later columns are made visible again because a reused
            // holder may have hidden them.
            if (i > 0) {
                c.setVisibility(View.VISIBLE);
            }

            TextView title = getTitleView(holder, i);
            title.setText(user.nickname);
            RoundedImageView avatar = getAvatarView(holder, i);
            avatar.setOval(true);
            loadImage(user.getAvatar(), avatar, avatarSize, avatarSize);
        }
        // Hides unused columns while keeping their space: with 2 users, columns 2 and 3 become
        // INVISIBLE; with none, columns 1 to 3 do and column 0 keeps its old content.
        for (int i = Math.max(count, 1); i < 4; i++) {
            getColumnView(holder, i).setVisibility(View.INVISIBLE);
        }

    }

    private void bindNoteHeader(NoteHeadViewHolder holder) {

        final NoteHeadViewHolder noteHolder = holder;
        // The spinner adapter and its listener are created once per holder; a reused holder keeps
        // them.
        if (holder.orderSpinner.getAdapter() == null) {
            String[] order_items = context.getResources()
                    .getStringArray(R.array.note_order);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context,
                    R.layout.textview1, order_items);

            dataAdapter.setDropDownViewResource(R.layout.textview2);
            holder.orderSpinner.setAdapter(dataAdapter);
            holder.orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @SensorsDataInstrumented
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 to 3 map to filterAllTime, filterByDay, filterByWeek and
                    // filterByMonth; the label changes after the listener call, so the period
                    // event reports the new label. The fragment ignores a repeat of its current
                    // type.
                    if (filterListener != null) {
                        if (position == 0) {
                            filterListener.filterAllTime();
                            timeLabel = "时间不限";
                        } else if (position == 1) {
                            filterListener.filterByDay();
                            timeLabel = "1天";
                        } else if (position == 2) {
                            filterListener.filterByWeek();
                            timeLabel = "1周";
                        } else if (position == 3) {
                            filterListener.filterByMonth();
                            timeLabel = "3月";
                        }
                        EventTracker.trackSearchPeriodSwitch(context, sortLabel, timeLabel);
                    }
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // The sort listeners are set on every bind; each updates sortLabel before tracking, so the
        // event carries the new order with the current time label.
        noteHolder.relevancyText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {

                // Keeps the hot label's selected state in step with the relevance label's status
                // before the sort changes.
                noteHolder.likeText.setTextColorSelected(noteHolder.relevancyText.getTextColorSelectStatus());
                if (filterListener != null) {
                    filterListener.sortByRelevance();
                }
                sortLabel = "按相关度";
                EventTracker.trackSearchOrderSwitch(context, sortLabel, timeLabel);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        noteHolder.likeText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                noteHolder.relevancyText.setTextColorSelected(noteHolder.likeText.getTextColorSelectStatus());
                if (filterListener != null) {
                    filterListener.sortByHot();
                }
                sortLabel = "按热度";
                EventTracker.trackSearchOrderSwitch(context, sortLabel, timeLabel);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    protected void bindCollections(BaseViewHolder holder, List<Collection> colls) {
        ((TextView) holder.getViewById(R.id.txt_head)).setText(R.string.associated_collection);
        // Same column rules as bindUsers, with non-oval images given a corner radius instead.
        final int count = Math.min(colls.size(), 4);
        for (int i = 0; i < count; i++) {
            Collection user = colls.get(i);
            ViewGroup c = getColumnView(holder, i);
            c.setTag(R.id.key_tag, "collection");
            c.setTag(String.valueOf(user.id));
            c.setOnClickListener(this);
            if (i > 0) {
                c.setVisibility(View.VISIBLE);
            }

            TextView title = getTitleView(holder, i);
            title.setText(user.title);
            RoundedImageView avatar = getAvatarView(holder, i);
            avatar.setOval(false);
            avatar.setCornerRadius(R.dimen.dp_4);
            loadImage(user.getImage(), avatar, avatarSize, avatarSize);
        }
        for (int i = Math.max(count, 1); i < 4; i++) {
            getColumnView(holder, i).setVisibility(View.INVISIBLE);
        }
    }


    private void loadImage(String url, RoundedImageView idIvAvatar, int desiredWidth, int desiredHeight) {
        // Requests a thumbnail sized to the given width and height, here avatarSize for both,
        // before loading it rounded.
        String thumbnail = ImageUrlUtil.thumbnailUrl(url, desiredWidth, desiredHeight);
        ImageLoader.loadRoundedImage(context, idIvAvatar, thumbnail);
    }

}
