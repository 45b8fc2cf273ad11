/*
 * Adds a load-more footer to the header adapter. The constructor installs a placeholder footer
 * object so the footer row exists from the start. The footer view inflated on creation is kept so
 * that showLoadMore and showEndTag can switch between a loading container and an end label.
 */
package com.sybevik.jianshu.common.widget.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.widget.recyclerview.holder.ThemeViewHolder;

import jianshu.foundation.util.LogUtil;

/**
 * brief: 带"加载更多"footer 的 Adapter，可切换加载中与已到底部的显示
 */
public abstract class LoadMoreAdapter extends HeaderRecyclerViewAdapter {

    private View footerView;
    /**
     * 0 after the footer is inflated, 1 while the loading container shows, 2 while the end label
     * shows; the guards skip repeated visibility changes.
     */
    private int loadState;

    public LoadMoreAdapter() {
        this.setFooter(new Object()); //默认添加一个 footer 占位
    }

    @Override
    protected void bindFooterViewHolder(ThemeViewHolder viewHolder, int position) {
        LogUtil.logFor(this, "onBindFooterViewHolder : " + position);
    }

    @Override
    protected void bindHeaderViewHolder(ThemeViewHolder headerViewHolder, int subItem) {
    }

    public void showEndTag() {
        // Does nothing before the footer view exists, and a call made that early is not applied
        // later.
        if (footerView == null || loadState == 2) {
            return;
        }
        loadState = 2;
        footerView.findViewById(R.id.container_load_more).setVisibility(View.GONE);
        footerView.findViewById(R.id.text_end_tag).setVisibility(View.VISIBLE);
    }

    public void showLoadMore() {
        if (footerView == null || loadState == 1) {
            return;
        }
        loadState = 1;
        footerView.findViewById(R.id.container_load_more).setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.text_end_tag).setVisibility(View.GONE);
    }

    @Override
    protected ThemeViewHolder onCreateFooterViewHolder(ViewGroup superParent, int viewType) {
        LogUtil.logFor(this, "onCreateFooterViewHolder : " + viewType);

        // Each new footer holder replaces the kept view and resets the state to 0, so later
        // toggles act on the newest footer.
        footerView = LayoutInflater.from(superParent.getContext()).inflate(R.layout.footview_load_more_invisible, superParent, false);
        loadState = 0;
        return new LoadMoreViewHold(footerView);
    }

    @Override
    protected ThemeViewHolder onCreateHeaderViewHolder(ViewGroup superParent, int headerViewType) {
        return null;
    }

    static public class LoadMoreViewHold extends ThemeViewHolder {

        public LoadMoreViewHold(View itemView) {
            super(itemView);
        }
    }
}
