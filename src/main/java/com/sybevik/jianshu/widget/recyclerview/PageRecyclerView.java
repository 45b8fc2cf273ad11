/*
 * Adds page-by-page loading to EmptyRecyclerView through a PageOnScrollListener that it registers
 * on itself and answers as that listener's OnScrollToBottomListener. When the listener reports the
 * bottom, or a list too short to fill the view while auto-loading is on, it asks
 * OnLoadNextPageListener for currentPage + 1 and shows the adapter's loading footer. Further
 * requests are blocked until setFinishLoad clears isLoading. isToEndPage with a count below 1
 * stops loading and shows the end footer. The adapter must be a LoadMoreAdapter.
 */
package com.sybevik.jianshu.widget.recyclerview;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import jianshu.foundation.util.Logger;

public class PageRecyclerView extends EmptyRecyclerView implements PageOnScrollListener.OnScrollToBottomListener {

    public interface OnLoadNextPageListener {
        void onLoadNextPage(int nextPage);
    }

    private boolean isAutoLoadNextPage = true;
    private boolean isLoading = false;
    private boolean isToEndPage;
    /**
     * The last page loaded; starting at 1 makes the first request ask for page 2.
     */
    private int currentPage = 1;
    private OnLoadNextPageListener onLoadNextPageListener;

    private PageOnScrollListener pageOnScrollListener;

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No adapter is set yet during construction, so reset's footer call does nothing here.
        init();
    }

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public void setListenScrollChange(boolean boo) {
        pageOnScrollListener.setIsListenScrollChange(boo);
    }

    private void init() {
        reset();
        // addOnScrollListener records the listener in pageOnScrollListener, which
        // setListenScrollChange and isBottom rely on.
        setPageOnScrollListener(new PageOnScrollListener());
    }

    public void setPageOnScrollListener(PageOnScrollListener listener) {

        addOnScrollListener(listener);
        listener.setOnScrollToBottomListener(this);
    }

    public void showFooterView(){
        LoadMoreAdapter loadMoreAdapter;
        if (getAdapter() != null) {
            loadMoreAdapter = (LoadMoreAdapter) getAdapter();
            loadMoreAdapter.showFooter();
        }
    }

    public void hideFooterView(){
        LoadMoreAdapter loadMoreAdapter;
        if (getAdapter() != null) {
            loadMoreAdapter = (LoadMoreAdapter) getAdapter();
            loadMoreAdapter.hideFooter();
        }
    }

    private void showLoadingView() {
        LoadMoreAdapter loadMoreAdapter;
        if (getAdapter() != null) {
            loadMoreAdapter = (LoadMoreAdapter) getAdapter();
            loadMoreAdapter.showLoadingView();
        }
    }

    private void showEndView(){
        LoadMoreAdapter loadMoreAdapter;
        if (getAdapter() != null) {
            loadMoreAdapter = (LoadMoreAdapter) getAdapter();
            loadMoreAdapter.showEndView();
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Because init already records a PageOnScrollListener, a later one passed here is dropped
        // and never reaches super; other listeners pass through.
        if (listener instanceof PageOnScrollListener) {
            if (pageOnScrollListener != null) {
                return;
            } else {
                pageOnScrollListener = (PageOnScrollListener) listener;
            }
        }
        super.setOnScrollListener(listener);
    }

    @Override
    public void addOnScrollListener(OnScrollListener listener) {
        if (listener instanceof PageOnScrollListener) {
            pageOnScrollListener = (PageOnScrollListener) listener;
        }
        super.addOnScrollListener(listener);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Rejecting other adapters lets the footer helpers and getAdapter cast without checks.
        if (!(adapter instanceof LoadMoreAdapter)) {
            throw new IllegalArgumentException(" Adapter not instance of LoadMoreAdapter ");
        }
        super.setAdapter(adapter);
    }

    @Override
    public void onToBottom(View scrollView) {
        // isLoading, set in loadNextPage, stops repeated scroll callbacks from sending duplicate
        // requests.
        if (isLoading || isToEndPage) {
            return;
        }
        loadNextPage();
    }

    @Override
    public void onNotFillOnePage(View scrollView) {
        Logger.log(this, "onNotFillOnePage");
        // The auto-load flag gates only this short-list path; onToBottom ignores it.
        if (isAutoLoadNextPage&&!isLoading&&!isToEndPage) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        if (onLoadNextPageListener != null) {
            // With no listener set nothing happens and isLoading stays false.
            isLoading = true;
            Logger.log(this,"loadNextPage = " + getNextPage());
            showLoadingView();
            onLoadNextPageListener.onLoadNextPage(getNextPage());
        }
    }

    public void setFinishLoad(boolean boo) {
        Logger.log(this,"setFinishLoad : " + boo + " currentPage : " + currentPage);
        // true advances currentPage so the next request asks for the following page; false leaves
        // it, so the same page is requested again. isLoading is cleared either way.
        if (boo) currentPage++;
        isLoading = false;
    }

    public boolean isToEndPage(int requestCount) {
        // A count of 0 or less marks the end and stops further loads; a positive count clears the
        // flag.
        if (requestCount < 1) {
            isToEndPage = true;
            Logger.warn(this,"=========END=======");
            showEndView();
        } else {
            isToEndPage = false;
        }
        return isToEndPage;
    }

    public boolean isToEndPage() {
        return isToEndPage;
    }

    public int getNextPage() {
        return currentPage + 1;
    }

    /**
     * Restores page 1, clears the end and loading flags and shows the footer, so loading can start
     * again from the beginning.
     */
    public void reset(){
        isToEndPage = false;
        isLoading = false;
        currentPage = 1;
        showFooterView();
    }

    public void setIsAutoLoadNextPage(boolean isAutoLoadNextPage) {
        this.isAutoLoadNextPage = isAutoLoadNextPage;
    }

    @Override
    public LoadMoreAdapter getAdapter() {
        return (LoadMoreAdapter) super.getAdapter();
    }

    public boolean isBottom() {
        pageOnScrollListener.isLastItem();
        return false;
    }

    public void setOnLoadNextPageListener(OnLoadNextPageListener onLoadNextPageListener) {
        this.onLoadNextPageListener = onLoadNextPageListener;
    }

}
