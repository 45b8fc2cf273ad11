/*
 * Base adapter on top of MyHeaderRecyclerViewAdapter with BaseViewHolder: it wires an optional
 * item click listener at bind time, keeps the current theme and rebinds every row when it changes,
 * and shows one header view. Footer hooks do nothing here and are meant to be overridden by paging
 * subclasses.
 */
package com.sybevik.jianshu.common.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.base.theme.ThemeableAdapter;

public abstract class BaseRecyclerAdapter<T> extends MyHeaderRecyclerViewAdapter<BaseViewHolder, Object, T, Object> implements ThemeableAdapter {

    protected ThemeManager.THEME theme;
    private ItemClickListener itemClickListener;
    private View headerView;

    public void setOnItemClickListener(@NonNull ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The listener is bound with the position of this bind; with no listener set nothing is bound.
     * Subclasses overriding this need to call super to keep clicks working.
     */
    @Override
    protected void onBindItemViewHolder(BaseViewHolder holder, int position) {
        if (itemClickListener != null) {
            holder.bindItemClickListener(itemClickListener, position);
        }
    }

    /**
     * Only stores the theme and rebinds everything; holders compare it against their own theme tag
     * when bound.
     */
    @Override
    public void notifyThemeChanged(ThemeManager.THEME theme) {
        this.theme = theme;
        notifyDataSetChanged();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme) {
        notifyThemeChanged(theme);
    }

    /**
     * The Object only marks that a header row exists; the header holder wraps the stored view, so
     * this must be called before that holder is created.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        setHeader(new Object());
    }


    @Override
    protected BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(headerView);
    }

    @Override
    protected void onBindHeaderViewHolder(BaseViewHolder holder, int position) {

    }

    /**
     * No footer holder here; subclasses that add a footer placeholder override this.
     */
    @Override
    protected BaseViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindFooterViewHolder(BaseViewHolder holder, int position) {

    }

    public interface ItemClickListener {
        void onItemClicked(View v, int position);
    }
}
