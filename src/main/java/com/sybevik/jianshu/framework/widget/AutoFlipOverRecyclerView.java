/*
 * A RecyclerView that asks for further pages as the user scrolls to the end of a linear list. A
 * scroll listener spots when the last item is visible and, if nothing is loading and more data is
 * expected, passes the next page number to the flip-over listener and marks loading. An adapter
 * data observer clears that flag when items arrive, judges from the inserted count against the
 * page size whether more pages remain, and updates the footer of a LoadMoreAdapter. A changed
 * range first resets paging to page 1.
 */
package com.sybevik.jianshu.framework.widget;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.AttributeSet;
import com.sybevik.jianshu.framework.adapter.LoadMoreAdapter;
import com.sybevik.jianshu.util.LogUtils;

/**
 * 包含分页加载逻辑
 */
public class AutoFlipOverRecyclerView extends RecyclerView {
    /**
     * Called with the page to fetch; loading stays true until the adapter reports inserted or
     * changed items, so the receiver must deliver data for further requests to fire.
     */
    public interface OnFlipOverListener {
        void onFlipOver(int page);
    }
    
    /** Item count per page. */
    private int itemCountPerPage = 15;
    
    /** Is loading currently? */
    private boolean loading = false;
    
    /** Does still has more data? */
    private boolean hasMore = true;
    
    /** Show end view when no more results. */
    private boolean showEndView = false;
    
    /** Current page number. */
    private int currentPage = 1;
    
    private OnFlipOverListener flipOverListener;
    
    /** Adapter currently observed for paging, and its observer. */
    private RecyclerView.Adapter observedAdapter;
    private RecyclerView.AdapterDataObserver pagingObserver;
    
    public AutoFlipOverRecyclerView(Context context) {
        super(context);
        
        initScrollListener();
    }

    public AutoFlipOverRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initScrollListener();
    }

    public AutoFlipOverRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initScrollListener();
    }
    
    public void setOnFlipOverListener(OnFlipOverListener listener) {
        this.flipOverListener = listener;
    }
    
    public void setShowEndView(boolean showEndView) {
        this.showEndView = showEndView;
    }
    
    private void initScrollListener() {
        // Only LinearLayoutManager layouts are checked; with any other layout manager no page is
        // ever requested.
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    
                    // request the next page once the last item becomes visible
                    if (!loading && hasMore) {
                        // True when the last item is visible, e.g. 5 children from position 10
                        // with 15 items gives 5 + 10 == 15.
                        if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                            if (flipOverListener != null) {
                                flipOverListener.onFlipOver(currentPage + 1);
                            }
                            
                            // Set after notifying so the many onScrolled calls that follow do not
                            // request the same page again before data arrives.
                            loading = true;
                        }
                    }
                }
            }
        });
    }
    
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);

        // Detaches the observer from the previous adapter so its later changes no longer touch
        // this view's paging state.
        if (observedAdapter != null && pagingObserver != null) {
            observedAdapter.unregisterAdapterDataObserver(pagingObserver);
        }
        observedAdapter = null;
        pagingObserver = null;

        if (adapter != null) {
            // Only one paging observer is kept, on the current adapter.
            pagingObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    if (LogUtils.isEnabled()) {
                        LogUtils.log("AutoFlipOverRecyclerView", "onItemRangeChanged(), start " + positionStart 
                                + ", itemCount " + itemCount);
                    }
                    
                    // A change is treated as a fresh load, so the changed count is judged as if it
                    // were page one.
                    resetPaging();
                    refreshPaging(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    if (LogUtils.isEnabled()) {
                        LogUtils.log("AutoFlipOverRecyclerView", "onItemRangeInserted(), start " + positionStart 
                                + ", itemCount " + itemCount);
                    }
                    
                    // Inserted rows are taken as one delivered page, and their count decides
                    // whether more remain.
                    refreshPaging(positionStart, itemCount);
                }
            };
            adapter.registerAdapterDataObserver(pagingObserver);
            observedAdapter = adapter;
        }
    }

    private void refreshPaging(int positionStart, int itemCount) {
        loading = false;
        // With the default 15 per page, inserting 15 items keeps paging on, while inserting 9 ends
        // it.
        hasMore = (itemCount >= itemCountPerPage ? true : false);

        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null && adapter instanceof LoadMoreAdapter) {
            LoadMoreAdapter myAdapter = ((LoadMoreAdapter) adapter);
            
            if (hasMore) {
                myAdapter.showLoadMore();
            } 
            else {
                if (showEndView) {
                    myAdapter.showNoMore();
                } else {
                    // On page 1 with no end view the footer is left as it is.
                    if (currentPage != 1) {
                        myAdapter.hideLoadMore();
                    }
                }
            }
        }
        
        // The page counter advances only when a full page arrived, and the next scroll request
        // asks for one past it.
        if (hasMore) {
            currentPage++;
        }
    }

    /**
     * Takes effect at the next insert or change, when refreshPaging compares counts against it.
     */
    public void setItemCountPerPage(int itemCountPerPage) {
        this.itemCountPerPage = itemCountPerPage;
    }

    public int getItemCountPerPage() {
        return itemCountPerPage;
    }
    
    public int getCurrentPage() {
        return currentPage;
    }
    
    /**
     * Also run by the observer on every range change; afterwards the next end-of-list scroll asks
     * for page 2.
     */
    public void resetPaging() {
        this.loading = false;
        this.hasMore = true;
        this.currentPage = 1;
    }
    
}
