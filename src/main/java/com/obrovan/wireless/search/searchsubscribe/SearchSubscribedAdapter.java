/*
 * Renders the list of followed sources and acts as the click listener for its own rows. Each
 * item's myItemType picks the layout: 2 is a row offering a search everywhere for the key, 3 is a
 * followed user, notebook or collection, and 5 is a divider. Followed rows store their position as
 * a view tag. onClick reads it back and opens the matching detail screen, using the id taken from
 * source_identity.
 */
package com.obrovan.wireless.search.searchsubscribe;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.obrovan.jshulib.manager.NotebookOpener;
import com.obrovan.search.R;
import com.obrovan.wireless.search.SearchActivity;
import com.obrovan.wireless.search.viewholder.SearchSubscribeItemViewHolder;
import com.obrovan.wireless.search.viewholder.VerticalDividerViewHolder;
import com.obrovan.wireless.search.viewholder.ViewAllViewHolder;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;

public class SearchSubscribedAdapter extends AutoFlipOverRecyclerAdapter<PushingListEntity.PushingEntity>
                            implements View.OnClickListener {

    private SearchSubscribeView view;
    /**
     * Captured in onCreateItemViewHolder and used for avatar loading during binding, so holders
     * must be created before they are bound.
     */
    private Context context;
    public SearchSubscribedAdapter(SearchSubscribeView v) {
        this.view = v;
    }

    /**
     * source_identity holds an id before its first colon and a kind after it; for "42:user" the id
     * is "42". A user opens through the business bus. A notebook or collection opens only when the
     * context is an Activity, and an identity of no known kind does nothing.
     */
    private void openSourceDetail(Context context, int position) {
        PushingListEntity.PushingEntity item = getItem(position);

        if (item.source_identity.contains(":user")) {
            String sourceId = item.source_identity.split(":")[0];
            BusinessBus.post(context, "user/callUserPushingDetailActivity", sourceId, item.name);

        } else if (item.source_identity.contains(":notebook")) {
            String sourceId = item.source_identity.split(":")[0];
            if (context instanceof Activity) {
                NotebookOpener.openNotebookWithParams((Activity) context, sourceId, item.source_identity, "关注", true);
            }

        } else if (item.source_identity.contains(":collection")) {
            String sourceId = item.source_identity.split(":")[0];
            if (context instanceof Activity) {
                // The last argument is true when unread_count is zero or below.
                BusinessBus.post(context, "mainApps/callCollectionActivityExt", sourceId, "关注", item.unread_count > 0 ? false : true);
            }

        }
    }

    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // A holder bound under a different theme is recycled and retagged with the current one
        // first.
        if (holder.needsThemeSwitch(theme)) {
            holder.onRecycled();
            holder.setThemeTag(theme);
        }

        int viewType = getViewType(position);

        if (viewType == 2) {
            TextView more = (TextView) holder.getViewById(R.id.txt_view_all);
            // The label uses the current key from the view, which the presenter decodes.
            more.setText("去全网搜一搜 “" + view.getSearchKey() + "”");
            View content = holder.getItemView();
            content.setOnClickListener(this);

        } else if (viewType == 3) {

            PushingListEntity.PushingEntity item = getItem(position);
            TextView numView = (TextView) holder.getViewById(R.id.tv_unread);
            // The unread count and description are always hidden in this list.
            numView.setVisibility(View.GONE);

            TextView descView = (TextView) holder.getViewById(R.id.tv_desc);
            descView.setVisibility(View.GONE);

            TextView name = (TextView) holder.getViewById(R.id.tv_name);
            name.setText(item.name);

            RoundedImageView avatar = (RoundedImageView) holder.getViewById(R.id.avatar);

            // The kind is matched here by a substring without the colon. A notebook gets a fixed
            // drawable with rounded corners, a user gets an oval loaded avatar, and a collection
            // gets a loaded avatar with rounded corners.
            if (item.source_identity.contains("notebook")) {
                avatar.setOval(false);
                avatar.setCornerRadius(R.dimen.dp_4);
                avatar.setImageDrawable(avatar.getContext().getResources().getDrawable(R.drawable.wj_image));
            } else if (item.source_identity.contains("user")) {
                avatar.setOval(true);
                ImageLoader.loadAvatar(context, (ImageView) avatar, item.image);
            } else if (item.source_identity.contains("collection")) {
                avatar.setOval(false);
                avatar.setCornerRadius(R.dimen.dp_4);
                ImageLoader.loadAvatar(context, (ImageView) avatar, item.image);
            }

            View root = holder.getItemView();
            // The position is stored on the row so onClick can find the item again.
            root.setTag(R.id.item_id, position);
            root.setOnClickListener(this);

        } else if (viewType == 5) {
            View topLine = holder.getViewById(R.id.top_line);
            // Divider rows always hide their top line.
            topLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int getViewType(int position) {
        // The row type is the item's own myItemType, so the type 2 item that the presenter inserts
        // becomes the view-all row.
        return getItem(position).myItemType;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A repeated click is only tracked and otherwise ignored.
        if (ViewUtils.isRepeatClick(v)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // Dispatch depends on the clicked root view's id, so the row layouts must use these ids on
        // their roots.
        if (R.id.subscribe_root == v.getId()) {
            Context vContext = v.getContext();
            int position = (int) v.getTag(R.id.item_id);
            openSourceDetail(vContext, position);

        } else if (R.id.view_all_root == v.getId()) {
            Context vContext = v.getContext();
            EventTracker.trackSearchClick(vContext, "其他");
            // Opens the general search with the current key, with a tracking call before and
            // after.
            SearchActivity.start(v.getContext(), view.getSearchKey());
            EventTracker.trackEventAndLog(vContext, "search_global_from_subscription");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is cached here for later use during binding.
        context = parent.getContext();
        //搜索更多
        if (viewType == 2) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_searched_more, parent, false);
            return new ViewAllViewHolder(v);

        //关注的
        } else if (viewType == 3) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_search_following_pushing, parent, false);
            return new SearchSubscribeItemViewHolder(v);

        //分割线
        } else if (viewType == 5) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_searched_divider, parent, false);
            return new VerticalDividerViewHolder(v);
        }

        // Types other than 2, 3 and 5 get no holder.
        return null;
    }
}
