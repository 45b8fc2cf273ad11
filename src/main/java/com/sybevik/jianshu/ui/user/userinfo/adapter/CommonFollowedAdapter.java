/*
 * RecyclerView adapter for followed users, collections or notebooks, where the viewType given to
 * the constructor decides the layout and binding of every item row. Mode 1001 binds UserRB items
 * into UserFollowedItemView, and modes 1002 to 1004 bind CollectionAndNotebookListRsp items into
 * FollowedCommonItemView. Each row reports clicks back into selectedPosition, which callers read
 * or reset through the getter and setter.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter;
import com.sybevik.jianshu.core.http.models.CollectionAndNotebookListRsp;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jsuser.R;
import com.sybevik.jianshu.ui.user.userinfo.view.FollowedCommonItemView;
import com.sybevik.jianshu.ui.user.userinfo.view.UserFollowedItemView;
import com.sybevik.jianshu.ui.user.userinfo.viewholder.CommonFollowedViewHolder;
import com.sybevik.jianshu.ui.user.userinfo.viewholder.UserFollowedViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 用这个 adapter 显示你的关注中用户、专题、文集列表
 */
public class CommonFollowedAdapter<T extends ResponseBean> extends AutoFlipOverRecyclerViewAdapter<T> {
    private final LayoutInflater inflater;
    /**
     * Fixed mode for all rows: 1001 for users, 1002, 1003 or 1004 for collection and notebook
     * rows; any other value produces no holder.
     */
    private final int viewType;
    /**
     * Starts at -1 until a row is clicked, then holds the position reported by the item view's
     * click callback.
     */
    private int selectedPosition = -1;

    public CommonFollowedAdapter(Context ctx, int viewType) {
        this.inflater = LayoutInflater.from(ctx);
        this.viewType = viewType;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected BaseRecyclerViewAdapter.ThemeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Switches on the constructor's mode, not the per-row viewType argument, so all item rows
        // share one layout.
        switch (this.viewType) {
            case 1001: {
                return new UserFollowedViewHolder(inflater.inflate(R.layout.item_search_author,
                        parent, false));
            }
            case 1002:
            case 1003:
            case 1004:
                CommonFollowedViewHolder holder = new CommonFollowedViewHolder(inflater.inflate(R.layout.item_collection_and_notebook,
                        parent, false), this.viewType);
                return holder;
        }
        return null;
    }

    @Override
    protected void onBindItemViewHolder(BaseRecyclerViewAdapter.ThemeViewHolder holder, final int position) {
        super.onBindItemViewHolder(holder, position);

        // The item type must match the mode, UserRB for 1001 and CollectionAndNotebookListRsp
        // otherwise, or the casts below throw ClassCastException.
        Object data = getItem(position);
        switch (viewType) {
            case 1001: {
                ((UserFollowedItemView) holder.itemView).setData((UserRB) data, position);
                // The last real item hides its divider: with 5 items, position 4 hides it and
                // positions 0 to 3 show it.
                if (position == getPureItemCount() - 1) {
                    ((UserFollowedItemView) holder.itemView).hideDevider();
                } else {
                    ((UserFollowedItemView) holder.itemView).showDevider();
                }
                ((UserFollowedItemView) holder.itemView).switchTheme(new TypedValue());

                ((UserFollowedItemView) holder.itemView).setMClickItemListener(new Function1<Integer, Unit>() {
                    @Override
                    public Unit invoke(Integer position) {
                        // The callback's own position argument shadows the bound one, so the
                        // stored value is whatever the item view reports.
                        selectedPosition = position;
                        return null;
                    }
                });
                break;
            }
            case 1002:
            case 1003:
            case 1004: {
                ((FollowedCommonItemView) holder.itemView).bind((CollectionAndNotebookListRsp)data, position);
                ((FollowedCommonItemView) holder.itemView).setOnItemClickListener(new FollowedCommonItemView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        selectedPosition = position;
                    }
                });
                if (position == getPureItemCount() - 1) {
                    ((FollowedCommonItemView) holder.itemView).hideDivider();
                } else {
                    ((FollowedCommonItemView) holder.itemView).showDivider();
                }
                ((FollowedCommonItemView) holder.itemView).applyTheme(new TypedValue());
                break;
            }
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
