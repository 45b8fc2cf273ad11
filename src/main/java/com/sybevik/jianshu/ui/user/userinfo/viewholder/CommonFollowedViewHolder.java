/*
 * Row holder that casts its item view to FollowedCommonItemView, builds that view's children, then
 * hands it the row type.
 */
package com.sybevik.jianshu.ui.user.userinfo.viewholder;

import android.view.View;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.ui.user.userinfo.view.FollowedCommonItemView;

public class CommonFollowedViewHolder extends BaseRecyclerViewAdapter.ThemeViewHolder{

    /**
     * itemView must be a FollowedCommonItemView or both casts throw ClassCastException.
     */
    public CommonFollowedViewHolder(View itemView,int type) {
        super(itemView);

        ((FollowedCommonItemView)itemView).initViews();
        ((FollowedCommonItemView)itemView).setCurrentType(type);
    }
}
