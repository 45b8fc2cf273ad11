/*
 * A ListView that loads the next page by itself when scrolled to the bottom, and only pages
 * forward. The scroll listener sees the last row come into view and, when more data is expected
 * and no load is running, sets loading and calls the LoadNextPageListener. The observer that
 * setAdapter registers compares the new content row count with the previous one. From that it
 * advances nextPage, decides hasMore, clears loading and shows the footer with either the
 * load-more view or the end flag. Both listeners share loading, hasMore, nextPage and
 * lastItemCount; reset() returns them to the first-page state.
 */
package com.sybevik.jianshu.framework.widget;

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

/**
 * 只支持加载下一页，不支持加载上一页
 */
public class AutoFlipOverListView extends ListView {
    private LayoutInflater inflater;
    private View footerView;
    private View loadMoreView;
    private View endFlagView;

    private AbsListView.OnScrollListener scrollListener;

    private boolean loading = false; // 是否正在加载下一页
    /**
     * A change that adds at least this many rows counts as a full page, so more data is assumed to
     * follow.
     */
    private int amountPerPage = 10; // 默认每页加载条数
    /**
     * Starts at 1 and goes up once for every change notification that adds rows, so after a first
     * page arrives it reads 2.
     */
    private int nextPage = 1; // 下一页的页号
    private boolean hasMore = false; // 是否有更多数据
    private boolean showEndFlag = true; // 是否显示结束标记

    /**
     * Content rows without headers or footers at the previous change. A value of 0 selects the
     * branch that adds the footer.
     */
    private int lastItemCount = 0; // 上一次的条目数量
    private LoadNextPageListener loadNextPageListener;
    /**
     * Set by ignoreNextChange() and cleared by the first change notification that arrives after
     * it.
     */
    private boolean ignoreNextChange = false;


    public int getNextPage() {
        return nextPage;
    }

    public int getAmountPerPage() {
        return amountPerPage;
    }

    public AutoFlipOverListView setShowEndFlag(boolean needEndFlag) {
        this.showEndFlag = needEndFlag;
        return this;
    }

    public AutoFlipOverListView setAmountPerPage(int amount) {
        this.amountPerPage = amount;
        return this;
    }

    public void setOnLoadNextPageListener(LoadNextPageListener loadNextPageListener) {
        this.loadNextPageListener = loadNextPageListener;
    }

    /**
     * Call before reloading from page 1. The footer is removed here, and the next change (seen
     * with lastItemCount 0) adds it again.
     */
    public void reset() {
        hasMore = false;
        loading = false;
        nextPage = 1;
        lastItemCount = 0;
        ignoreNextChange = false;
        removeEndFlag();
    }

    public void setMyOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * The next adapter change then leaves counts, page number and footer exactly as they were.
     */
    public void ignoreNextChange(){
        ignoreNextChange = true;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        View fakeHeaderView = null;
        boolean addFakeHeaderView = false;
        // SDK 18及以下，没有头部和尾部时先加一个临时头部
        if (getHeaderViewsCount() + getFooterViewsCount() == 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            fakeHeaderView = new View(getContext());
            addHeaderView(fakeHeaderView);
            addFakeHeaderView = true;
        }
        // The adapter must not be null. The observer goes on the caller's adapter, while
        // getAdapter() later returns the wrapper.
        adapter.registerDataSetObserver(new PageDataObserver());
        super.setAdapter(adapter);
        if (addFakeHeaderView) {
            removeHeaderView(fakeHeaderView);
        }
    }

    public AutoFlipOverListView(Context context) {
        super(context);
        initView(context);
    }

    public AutoFlipOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoFlipOverListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.item_load_more_end_flag, this, false);
        loadMoreView = footerView.findViewById(R.id.load_more);
        endFlagView = footerView.findViewById(R.id.tv_end_flag);
        // The listener is installed here, so outside code has to use setMyOnScrollListener;
        // calling setOnScrollListener would replace the paging logic.
        setOnScrollListener(new FlipScrollListener());
    }

    private void addEndFlag() {
        // Removing first keeps the single footer view from being added twice.
        removeEndFlag();
        addFooterView(footerView);
    }

    private void removeEndFlag() {
        removeFooterView(footerView);
    }

    private void showLoadMoreView() {
        loadMoreView.setVisibility(VISIBLE);
        endFlagView.setVisibility(GONE);
    }

    private void showEndFlagView() {
        loadMoreView.setVisibility(GONE);
        endFlagView.setVisibility(VISIBLE);
    }



    private class FlipScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // Example: 10 rows with 3 to 9 visible gives 3+7 == 10, and 10 > 7, so a load starts.
            // A list that fits on one screen never triggers one. loading is set before the call so
            // later scroll events don't request again; it is cleared only by the next counted
            // adapter change or by reset().
            if (!loading && hasMore && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > visibleItemCount) { // 已经拉到底部，启动一个异步加载
                if (loadNextPageListener != null) {
                    loading = true;
                    loadNextPageListener.onLoadNextPage();
                }
            }
        }
    }

    private class PageDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if(ignoreNextChange){
                ignoreNextChange = false;
                return;
            }
            // getAdapter() returns the header/footer wrapper, whose count includes those rows.
            int itemCount = getAdapter().getCount() - getFooterViewsCount() - getHeaderViewsCount(); // 得到纯内容的条目数量
            // FIXME 还没有考虑中间或上部有新内容加入的情况，这样的话，nextPage就不一定要++了，如果新内容加入的数目不确定，基本上就没办法用这个了
            int delta = itemCount - lastItemCount;

            // Example: lastItemCount 10, new count 20 gives delta 10, so nextPage goes up and
            // hasMore is true with the default 10. A count of 15 gives delta 5, so hasMore is
            // false. A delta of zero or less leaves nextPage alone and sets hasMore false.
            if (delta > 0) { // 如果有新内容加入，页号加一
                ++nextPage;
            }
            hasMore =delta >= amountPerPage ;
            loading = false;

            // The footer is only added in this first-data branch. Later changes just switch which
            // child is visible, or remove the footer.
            if (lastItemCount == 0) { // 之前没有数据
                if (hasMore) { // 说明后面还有数据，肯定要显示“加载更多”
                    addEndFlag();
                    showLoadMoreView();
                } else { // 说明后面木有数据了
                    // An empty first result shows no footer at all.
                    if (itemCount > 0 && showEndFlag) {
                        addEndFlag();
                        showEndFlagView();
                    }
                }
            } else if (lastItemCount > 0) { // 说明已经有数据了，现在要更新了
                if (hasMore) {
                    showLoadMoreView();
                } else if (!hasMore && showEndFlag) {
                    showEndFlagView();
                } else if (!hasMore && !showEndFlag) {
                    removeEndFlag();
                }
            }

            lastItemCount = itemCount;
        }
    }

    /**
     * An implementation fetches page getNextPage() of getAmountPerPage() rows and updates the
     * adapter. That change notification is what clears loading.
     */
    public interface LoadNextPageListener {
        void onLoadNextPage();
    }
}
