/*
 * Timeline adapter in which every item row uses view type 2, inflated from item_timeline_dynamic
 * and bound by TimeLineMemberItemLayout with the Flow, its position and this adapter.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.userinfo.adapter.itemview.TimeLineMemberItemLayout;
import com.sybevik.jianshu.ui.user.userinfo.adapter.itemview.TimeLineViewHolder;

import java.util.List;

public class UserTimeLineAdapter extends AutoFlipOverRecyclerViewAdapter<Flow> {
    private Context context;
    public UserTimeLineAdapter(Context context) {
        this.context = context;
    }

    public List<Flow> getData(){
        return getAllItems();
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, int position) {
        // Null items return before binding, leaving the row unbound.
        Flow item = getItem(position);
        if (item == null) {
            return;
        }

        // Matches the single type returned by getViewType before casting the item view.
        if (holder.getItemViewType() == 2) {
            ((TimeLineMemberItemLayout) holder.itemView).bind(item, position, this);
        }
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch(viewType) {
            case 2: {
                return new TimeLineViewHolder(LayoutInflater.from(context).inflate(R.layout.item_timeline_dynamic, parent, false));
            }
        }
        return null;
    }

    @Override
    public int getViewType(int position) {
        return 2;
    }
}
