/*
 * Extends the empty-state RecyclerView with page-by-page loading. Its own PageOnScrollListener
 * calls back into it when the list is short or scrolled to the end. It then asks the
 * LoadNextPageListener for currentPage + 1 while the footer shows the loading state. The caller
 * must answer each request with setFinishLoad, which advances the page on success and clears the
 * loading flag, and may call updateEndState to stop further requests and show the end label. reset
 * returns to page 1 for a new list.
 */
package com.sybevik.jianshu.common.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jianshu.foundation.util.LogUtil;

/**
 * 页码递增 <br>
 * <ul>
 *     <li>获取下一页的逻辑处理</li>
 * </ul>
 */
public class PageRecyclerView extends EmptyRecyclerView implements PageOnScrollListener.PageScrollCallback {

    /**
     * 未填满一屏时是否自动加载下一页
     */
    private boolean autoLoadNextPage = true;
    private LoadNextPageListener loadNextPageListener;
    private boolean loading = false; //避免重复请求
    private int currentPage = 1;
    private boolean endReached;
    /**
     * The PageOnScrollListener this view holds; setListenScrollChange toggles only this one.
     */
    private PageOnScrollListener scrollListener;

    /**
     * 设置自动加载下一页
     */
    public void setIsAutoLoadNextPage(boolean autoLoadNextPage) {
        this.autoLoadNextPage = autoLoadNextPage;
    }

    public void setListenScrollChange(boolean enabled) {
        // Relies on init having registered a listener, which both constructors do.
        scrollListener.setEnabled(enabled);
    }


    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // reset runs before any adapter is set, so its footer reset finds no adapter and does
        // nothing here.
        reset();

        PageOnScrollListener pageOnScrollListener = new PageOnScrollListener();
        setPageOnScrollListener(pageOnScrollListener);
    }

    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (listener instanceof PageOnScrollListener) {
            // Keeps the newest PageOnScrollListener; an earlier one stays registered with
            // RecyclerView but is no longer the one toggled.
            this.scrollListener = (PageOnScrollListener) listener;
        }
        super.addOnScrollListener(listener);
    }

    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (listener instanceof PageOnScrollListener) {
            if (this.scrollListener != null) {
                // A PageOnScrollListener passed here is ignored when one is already held.
                return;
            }
            this.scrollListener = (PageOnScrollListener) listener;
        }
        super.setOnScrollListener(listener);
    }

    public void setPageOnScrollListener(PageOnScrollListener listener) {
        addOnScrollListener(listener);
        // Setting the callback routes this listener's events to onNotFillOnePage and onReachBottom
        // of this view.
        listener.setCallback(this);
    }

    private void loadNextPage() {
        if (loadNextPageListener == null) {
            return;
        }
        // This stays true until setFinishLoad or reset. onReachBottom and onNotFillOnePage
        // both check it, so no request is made while loading.
        this.loading = true;

        LogUtil.logFor(this, "loadNextPage = " + getNextPage());
        showLoadMore();
        // E.g. with currentPage 1 the listener is asked for page 2; currentPage itself changes
        // only in setFinishLoad.
        loadNextPageListener.onLoadNextPage(getNextPage());
    }

    private void showEndTag() {
        LoadMoreAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.showEndTag();
        }
    }

    private void showLoadMore() {
        LoadMoreAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.showLoadMore();
        }
    }

    @Override
    public void onNotFillOnePage(View view) {
        LogUtil.logFor(this, "onNotFillOnePage");
        // setIsAutoLoadNextPage can turn off loading for a short list, but not loading at the
        // bottom.
        if (autoLoadNextPage && !loading && !this.endReached) {
            loadNextPage();
        }
    }

    @Override
    public void onReachBottom(View view) {
        if (!loading && !this.endReached) {
            loadNextPage();
        }
    }

    /**
     * 更新加载结束状态
     */
    public boolean updateEndState(int dataSize) {
        // An empty page marks the end and shows the end label; any non-empty page clears the mark
        // so loading resumes.
        if (dataSize < 1) {
            this.endReached = true;
            LogUtil.logVerboseFor(this, "=========END=======");
            showEndTag();
        } else {
            this.endReached = false;
        }
        return endReached;
    }

    public void resetFooter() {
        HeaderRecyclerViewAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.enableFooter();
        }
    }

    public int getNextPage() {
        return currentPage + 1;
    }


    @Override
    public LoadMoreAdapter getAdapter() {
        // setAdapter accepts only a LoadMoreAdapter, so the cast matches whatever adapter was set.
        return (LoadMoreAdapter) super.getAdapter();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof LoadMoreAdapter) {
            super.setAdapter(adapter);
        } else {
            // A null adapter also lands here, since null is not an instance of any type.
            throw new IllegalArgumentException(" Adapter not instance of LoadMoreAdapter ");
        }
    }

    public void setFinishLoad(boolean hasLoadEntity) {
        LogUtil.logFor(this, "setFinishLoad : " + hasLoadEntity + " currentPage : " + currentPage);
        if (hasLoadEntity) {
            // When the response had no entities the page stays the same, so the next trigger
            // requests the same page number again.
            currentPage++;
        }
        this.loading = false;
    }

    public void setOnLoadNextPageListener(LoadNextPageListener loadNextPageListener) {
        this.loadNextPageListener = loadNextPageListener;
    }

    public void reset() {
        this.endReached = false;
        this.loading = false;
        this.currentPage = 1;
        // Also re-enables the footer and refreshes the adapter when one is set.
        resetFooter();
    }

    public interface LoadNextPageListener {
        /**
         * 回调下一页页码
         */
        void onLoadNextPage(int nextPage);
    }
}
