/*
 * Adapts DefaultAdapter for lists of recommended collections and users. It forces the bottom
 * divider of each collection row and each user row to be visible. Clicks open the collection or
 * user page, but only when the Context is an Activity, and each launch carries a fixed source
 * label. Clicks and follow changes are reported through EventTracker. The origin string passed to
 * the constructor is the only field, and both recommend-click events pass it along.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sybevik.jianshu.common.base.adapter.BaseViewHolder;
import com.sybevik.jianshu.core.http.models.CollectionSource;
import com.sybevik.jianshu.core.http.models.UserSource;
import com.sybevik.jianshu.ui.user.collection.CollectionActivity;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.obrovan.wireless.tracker.EventTracker;

import jianshu.foundation.util.LogUtil;

public class RecommendAdapter extends DefaultAdapter {

    /**
     * Caller-supplied tag that goes unchanged into trackRecommendUserCollection; the follow event
     * uses a fixed list label instead.
     */
    private final String origin;

    public RecommendAdapter(String origin) {
        this.origin = origin;
        // The check means the string concatenation only runs when logging is enabled.
        if (LogUtil.isEnabled()){
            LogUtil.logInfo("RecommendAdapter","receive origin "+origin);
        }
    }

    @Override
    protected void bindCollectionHolder(BaseViewHolder holder, CollectionSource collectionSource, int position) {
        // The parent binds first, so setting bottom_line visible afterwards overrides whatever
        // visibility the parent chose.
        super.bindCollectionHolder(holder, collectionSource, position);
        // 这里强制开 bottomLine
        holder.getViewById(com.sybevik.jianshu.R.id.bottom_line).setVisibility(View.VISIBLE);
    }

    @Override
    protected void openCollection(Context context, long collectionId) {
        // A page can only be launched from an Activity; with any other Context the click does
        // nothing. The id is passed as a decimal string, so 42 becomes "42".
        if (context instanceof Activity) {
            CollectionActivity.start((Activity) context, String.valueOf(collectionId), "推荐专题");
        }
    }

    @Override
    protected void bindUserHolder(UserSource user, BaseViewHolder holder, int position) {
        // The parent binds first; line_2 is then forced visible whatever the parent set.
        super.bindUserHolder(user, holder, position);
        holder.getViewById(com.obrovan.haruki.R.id.line_2).setVisibility(View.VISIBLE); // bottom line show bottom divider
    }

    @Override
    protected void openUserCenter(Context context, long userPk) {
        if (context instanceof Activity) {
            UserCenterActivity.startWithSource((Activity) context, String.valueOf(userPk), "推荐作者");
        }
    }

    @Override
    protected void trackFriendsClick(Context context) {
        // Both recommend-click events carry the same origin and differ only in the trailing label
        // string.
        EventTracker.trackRecommendUserCollection(context, this.origin, "专题");
    }

    @Override
    protected void trackFollowEvent(Context context, boolean isFollowed) {
        EventTracker.trackCollectionSubscription(context, "推荐专题列表", isFollowed);
    }

    @Override
    protected void trackRecommendClick(Context context) {
        EventTracker.trackRecommendUserCollection(context, this.origin, "用户");
    }

}
