/*
 * A ListView that pages itself: when the user scrolls to the end of a list taller than the screen
 * and more data is expected, it asks a LoadNextPageListener for the next page. The caller appends
 * items to its adapter and notifies it. A DataSetObserver then compares the new item count with
 * the last one to advance the page number and decide whether another page may follow. It also
 * shows either the footer's loading row or its end marker. The loadingNextPage flag links the two
 * halves: it is set when a page is requested and cleared on the next data change, so reaching the
 * end asks only once per change.
 */
package com.sybevik.jianshu.base.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrovan.haruki.R;

public class AutoFlipOverListView extends ListView {


    private LayoutInflater inflater;
    private boolean loadingNextPage = false;
    private LoadNextPageListener loadNextPageListener;
    /**
     * Page size; a data change that adds fewer than this many items means no more pages are
     * expected.
     */
    private int amountPerPage = 10;
    /**
     * Starts at 1, goes back to 1 when the adapter empties, and goes up by one each time the
     * adapter reports more items than before.
     */
    private int nextPage = 1;
    /**
     * Set on each data change; while false, reaching the end of the list requests nothing.
     */
    private boolean hasMore = false;
    /**
     * When true the footer shows the end marker after the last page; when false the footer is left
     * out or removed instead.
     */
    private boolean showEndFlag = true;
    private View footerView;
    private View loadMoreView;
    private View endFlagView;
    /**
     * Data item count, without headers and footers, at the last data change; the difference from
     * the new count is the size of the page just loaded.
     */
    private int lastItemCount = 0;
    private OnScrollListener scrollListener;
    private boolean skipNextChange = false;

    public int getAmountPerPage() {
        return amountPerPage;
    }

    public int getNextPage() {
        return nextPage;
    }

    /**
     * Outside scroll listeners must come through here: initViews installs the internal
     * ScrollHandler with setOnScrollListener, a ListView keeps only one scroll listener, so
     * calling setOnScrollListener directly would stop paging.
     */
    public void setMyOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    public void setOnLoadNextPageListener(LoadNextPageListener onLoadNextPageListener) {
        this.loadNextPageListener = onLoadNextPageListener;
    }

    private void showLoadMore() {
        loadMoreView.setVisibility(View.VISIBLE);
        endFlagView.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        boolean addedHeader = false;
        View fakeHeaderView = null;
        // On API 18 and below, a footer added after setAdapter works only if the adapter was
        // wrapped for headers and footers; a throwaway header present during super.setAdapter
        // forces that wrapping.
        if (getHeaderViewsCount() + getFooterViewsCount() == 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            fakeHeaderView = new View(getContext());
            addHeaderView(fakeHeaderView);
            addedHeader = true;
        }
        AdapterChangeObserver observer = new AdapterChangeObserver();
        // The observer listens on the caller's own adapter, so it hears each notifyDataSetChanged
        // the caller sends.
        adapter.registerDataSetObserver(observer);
        super.setAdapter(adapter);
        if (addedHeader) {
            // Removing the throwaway header keeps the wrapping adapter but leaves no empty row at
            // the top.
            removeHeaderView(fakeHeaderView);
        }
    }

    private void removeFooter() {
        removeFooterView(footerView);
    }

    private void showEndFlagView() {
        loadMoreView.setVisibility(View.GONE);
        endFlagView.setVisibility(View.VISIBLE);
    }

    private class AdapterChangeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            if (skipNextChange) {
                skipNextChange = false;
                return;
            }
            // Once headers or footers exist, getAdapter returns the wrapping adapter, whose count
            // includes them, so they are subtracted to count only data items.
            int itemCount = getAdapter().getCount() - getFooterViewsCount() - getHeaderViewsCount();
            // With 10 per page, a first load of 10 items gives 10, nextPage 2 and hasMore true; a
            // later load up to 14 items gives 4, nextPage 3 and hasMore false.
            int lastPageCount = itemCount - lastItemCount;
            if (lastPageCount > 0) {
                nextPage++;
            }
            hasMore = lastPageCount >= amountPerPage;
            loadingNextPage = false;
            // An emptied adapter resets paging, so the next load counts as a first load; the early
            // return keeps lastItemCount at 0.
            if (itemCount == 0) {
                removeFooter();
                nextPage = 1;
                lastItemCount = 0;
                return;
            }
            // On the first non-empty load the footer is not attached yet, so it is added here;
            // later loads only switch which footer row is visible.
            if (lastItemCount == 0) {
                //first load
                if (hasMore) {
                    addFooter();
                    showLoadMore();
                }
                else if (itemCount > 0 && showEndFlag) {
                    addFooter();
                    showEndFlagView();
                }
            }
            else if (lastItemCount > 0) {
                //load next page
                if (hasMore) {
                    showLoadMore();
                }
                else if (!hasMore && showEndFlag) {
                    showEndFlagView();
                }
                else if (!hasMore && !showEndFlag) {
                    removeFooter();
                }
            }

            lastItemCount = itemCount;
        }

    }

    private class ScrollHandler implements OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Fires only when the last row, footer included, is visible and the list has more rows
            // than fit on screen, so a short first page does not trigger a load by itself.
            if (!loadingNextPage && hasMore && (firstVisibleItem + visibleItemCount == totalItemCount)
                    && totalItemCount > visibleItemCount && loadNextPageListener != null) {
                // Set before calling out so further onScroll calls in the same gesture do not ask
                // again; onChanged clears it.
                loadingNextPage = true;
                loadNextPageListener.onLoadNextPage();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }

    }

    public interface LoadNextPageListener {
        void onLoadNextPage();
    }

    private void addFooter() {
        addFooterView(footerView);
    }

    public AutoFlipOverListView setShowEndFlag(boolean show) {
        showEndFlag = show;
        return this;
    }

    /**
     * Read on each data change, so set it before the first page arrives.
     */
    public AutoFlipOverListView setAmountPerPage(int amountPerPage) {
        this.amountPerPage = amountPerPage;
        return this;
    }

    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated once with this list as parent for layout params but not attached; the same view
        // is added and removed as the footer.
        footerView = inflater.inflate(R.layout.item_load_more_end_flag, this, false);
        loadMoreView = footerView.findViewById(R.id.load_more);
        endFlagView = footerView.findViewById(R.id.tv_end_flag);
        setOnScrollListener(new ScrollHandler());
    }

    public AutoFlipOverListView(Context context) {
        super(context);
        initViews(context);
    }

    public AutoFlipOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AutoFlipOverListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
}
