/*
 * Variant of the recommend adapter that adds two view types of its own to DefaultAdapter. Type
 * 1000 is built by RecommendAuthorViewFactory and held in a RecommendAuthorViewHolderExt. Type 4
 * inflates item_recommend_title and is held in a RecommendTitleVH. Every other type, and all
 * binding, goes to the parent. Like the first adapter, it forces row dividers visible, opens
 * collection and user pages only from an Activity with fixed source labels, and passes its origin
 * tag with recommend-user clicks. It does not override the collection-click or follow tracking
 * hooks.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.core.http.models.CollectionSource;
import com.sybevik.jianshu.core.http.models.UserSource;
import com.sybevik.jianshu.discover.factory.RecommendAuthorViewFactory;
import com.sybevik.jianshu.ui.discovery.pluginview.recommendauthorview.RecommendAuthorViewHolderExt;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.viewholder.RecommendTitleVH;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.wireless.tracker.EventTracker;

public class RecommendAdapterV2 extends DefaultAdapter {

    private final String origin;

    public RecommendAdapterV2(String origin) {
        this.origin = origin;
    }

    @Override
    protected void bindCollectionHolder(BaseViewHolder holder, CollectionSource collectionSource, int position) {
        super.bindCollectionHolder(holder, collectionSource, position);
        // 这里强制开 bottomLine
        holder.getViewById(com.sybevik.jianshu.R.id.bottom_line).setVisibility(View.VISIBLE);
    }

    @Override
    protected void openCollection(Context context, long collectionId) {
        // A non-Activity Context skips the launch. The id is passed as a string, so 7 becomes "7".
        if (context instanceof Activity) {
            CollectionActivity.start((Activity) context, String.valueOf(collectionId), "推荐专题");
        }
    }

    @Override
    protected void openUserCenter(Context context, long userPk) {
        if (context instanceof Activity) {
            UserCenterActivity.startWithSource((Activity) context, String.valueOf(userPk), "推荐作者");
        }
    }


    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1000:
                super.onBindItemViewHolder(holder, position);
                break;
            default:
                super.onBindItemViewHolder(holder, position);
                break;
        }
    }

    @Override
    public int getViewType(int position) {
        // Delegates entirely to the parent's type mapping.
        return super.getViewType(position);
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1000:
                // The factory is given the same 1000 that selected this case.
                View view = RecommendAuthorViewFactory.createView(parent.getContext(), parent, 1000);
                return new RecommendAuthorViewHolderExt(view);
            case 4:
                // attachToRoot is false because the list attaches the row itself; the parent is
                // still passed so the layout root's params are applied.
                View view4 = LayoutInflater.from(parent.getContext()).inflate(com.obrovan.haruki.R.layout.item_recommend_title, parent, false);
                return new RecommendTitleVH(view4);
            default:
                return super.onCreateItemViewHolder(parent, viewType);
        }
    }


    @Override
    protected void bindUserHolder(UserSource user, BaseViewHolder holder, int position) {
        // The parent binds first; line_2 is then forced visible whatever the parent set.
        super.bindUserHolder(user, holder, position);
        holder.getViewById(com.obrovan.haruki.R.id.line_2).setVisibility(View.VISIBLE); // bottom line show bottom divider
    }

    @Override
    protected void trackRecommendClick(Context context) {
        EventTracker.trackRecommendUserCollection(context, this.origin, "用户");
    }
}
