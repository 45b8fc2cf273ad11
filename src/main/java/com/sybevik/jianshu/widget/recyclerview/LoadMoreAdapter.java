/*
 * Supplies a list adapter whose footer row shows either a loading indicator or an end-of-list
 * label. The constructor registers a footer, onCreateFooterViewHolder inflates the footer layout
 * and keeps it, and showLoadingView and showEndView then swap the visibility of two child views
 * inside it. Both show methods do nothing until the footer view has been created.
 */
package com.sybevik.jianshu.widget.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrovan.haruki.R;

import jianshu.foundation.util.Logger;

public abstract class LoadMoreAdapter extends HeaderRecyclerViewAdapter {

    /**
     * Footer view from the latest onCreateFooterViewHolder call; while it is null, showLoadingView
     * and showEndView return at once.
     */
    private View footView;
    /**
     * 0 right after inflation, 1 while the loading container is visible, 2 while the end tag is
     * visible; repeated calls for the current state are skipped.
     */
    private int showViewState;

    public LoadMoreAdapter() {
        // A bare Object is passed as the footer, so the footer row carries no data of its own.
        setFooter(new Object());
    }

    @Override
    protected ThemeViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // No header view is created by this adapter.
        return null;
    }

    @Override
    protected ThemeViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        Logger.log(this,"onCreateFooterViewHolder : " + viewType);
        footView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.footview_load_more_invisible, parent, false);
        // Reset to 0 so the first show call on a newly inflated footer always applies, even if the
        // previous footer had reached that state.
        showViewState = 0;
        return new LoadMoreViewHold(footView);
    }

    @Override
    protected void onBindHeaderViewHolder(ThemeViewHolder holder, int position) {

    }

    @Override
    protected void onBindFooterViewHolder(ThemeViewHolder holder, int position) {
        Logger.log(this,"onBindFooterViewHolder : " + position);
    }

    public void showLoadingView(){
        if (footView==null||showViewState==1) {
            return;
        }
        showViewState = 1;
        footView.findViewById(com.sybevik.jianshu.R.id.container_load_more).setVisibility(View.VISIBLE);
        footView.findViewById(com.sybevik.jianshu.R.id.text_end_tag).setVisibility(View.GONE);
    }

    public void showEndView(){
        if (footView==null||showViewState==2) {
            return;
        }
        showViewState = 2;
        footView.findViewById(com.sybevik.jianshu.R.id.container_load_more).setVisibility(View.GONE);
        footView.findViewById(com.sybevik.jianshu.R.id.text_end_tag).setVisibility(View.VISIBLE);
    }

    public static class LoadMoreViewHold extends ThemeViewHolder{

        public LoadMoreViewHold(View itemView) {
            super(itemView);
        }
    }
}
