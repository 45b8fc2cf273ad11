/*
 * Shows mixed search results in a paged list and applies sort and time-range filters chosen
 * elsewhere through SearchFilterListener. Paging and retry requests go to the SearchContract
 * presenter with the current order and timestamp bounds. The presenter calls display, displayNote,
 * nullNote or displayError. While the fragment is attached or visible, it also sets PayManager's
 * buy source to this results page, and it restores the earlier value when it is hidden.
 */
package com.sybevik.jianshu.ui.search.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sybevik.jianshu.base.BaseRecyclerViewFragment;
import com.sybevik.jianshu.base.widgets.EmptyViewProvider;
import com.sybevik.jianshu.common.base.adapter.PagingAdapter;
import com.sybevik.jianshu.common.util.AppUtil;
import com.sybevik.jianshu.common.util.ClickFilter;
import com.sybevik.jianshu.core.http.models.SearchingResultItem;
import com.sybevik.jianshu.jspay.manager.PayManager;
import com.sybevik.jianshu.ui.search.SearchContract;
import com.sybevik.jianshu.ui.search.adapter.ResultAdapter;
import com.obrovan.haruki.R;

import java.util.List;

import jianshu.foundation.util.Logger;

public class SearchingFragment extends BaseRecyclerViewFragment implements SearchContract.SearchFilterListener, SearchContract.SearchResultView {
    /**
     * The host activity must implement this, because onAttach casts the context to it. It is
     * notified after a non-empty result list is shown.
     */
    public interface SearchResultListener {
        void onResultsLoaded();
    }

    private ResultAdapter mAdapter;
    private SearchContract.SearchPresenterContract mPresenter;

    private SearchResultListener mSearchResultListener;

    private Activity mActivity;

    private String mOrder = "";

    /**
     * The buy source in effect before this fragment set its own, restored when the fragment is
     * hidden.
     */
    private String mLastBuySource;

    /**
     * Starts at 0, the "unlimited" code. Choosing unlimited first therefore changes nothing, and
     * both timestamps keep their default 0 until a different range is picked.
     */
    private int lastTimeType = 0;

    /**
     * Bounds in seconds, where -1 means no bound. They are sent with every search request.
     */
    private long since_timestamp;
    private long max_timestamp;


    public static SearchingFragment newInstance() {
        SearchingFragment f = new SearchingFragment();
        return f;
    }

    @Override
    protected void initView() {
        super.initView();
        setRefreshEnable(false);
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new ResultAdapter(mActivity);
        mAdapter.setSearchResultView(this);
        // Pages hold 10 items here, and getPageCount reports this size to the presenter.
        mAdapter.setPageSize(10);
        mAdapter.setOnLoadPageListener(new PagingAdapter.OnLoadPageListener() {
            @Override
            public void onLoadPage(int currPage) {
                // A page reload asks for the page the adapter reports, with the current order and
                // time bounds.
                mPresenter.search(mOrder, since_timestamp, max_timestamp, currPage, getPageCount());
            }
        });
        mAdapter.setOnLoadMoreListener(new PagingAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int nextPage) {
                // Load-more asks for the page number the adapter passes in, not for its current
                // page.
                mPresenter.search(mOrder, since_timestamp, max_timestamp, nextPage, getPageCount());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a SearchResultListener. The Activity cast
        // has the same requirement.
        mSearchResultListener = (SearchResultListener) context;
        mActivity = (Activity) context;

        // The old buy source is saved before it is overwritten, so onHiddenChanged can put it
        // back.
        mLastBuySource = PayManager.getInstance().getBuy_source();
        PayManager.getInstance().setBuy_source("搜索结果页");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * The buy source is swapped back and forth as the fragment is hidden and shown, so purchases
     * started elsewhere are not labelled as coming from search.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            PayManager.getInstance().setBuy_source(mLastBuySource);
        } else {
            PayManager.getInstance().setBuy_source("搜索结果页");
        }
    }

    @Override
    protected View getEmptyView(EmptyViewProvider provider) {
        provider.setEmptyText(R.string.search_returned_none);
        return super.getEmptyView(provider);
    }

    @Override
    protected PagingAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenterContract presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onRelevance() {
        updateSort("");
    }

    @Override
    public void onHot() {
        updateSort("top");
    }

    @Override
    public void onUnlimited() {
        updateTime(0);
    }

    @Override
    public void onLastDay() {
        updateTime(1);
    }

    @Override
    public void onLastWeek() {
        updateTime(2);
    }

    @Override
    public void onThreeMonth() {
        updateTime(3);
    }

    /**
     * A repeated choice of the current range is ignored. Codes 1, 2 and 3 set since_timestamp to
     * now in seconds minus 1, 7 or 90 days, and code 0 clears both bounds.
     */
    private void updateTime(int type) {
        Logger.debug(this, "time:" + System.currentTimeMillis());
        if (type != lastTimeType) {

            if (type == 0) {
                since_timestamp = -1;
                max_timestamp = -1;
            } else if (type == 1) {
                max_timestamp = -1;
                // For example, a current time of 1,000,000,000 s with code 1 gives since =
                // 1,000,000,000 - 86,400 = 999,913,600. Code 3 subtracts 7,776,000, which still
                // fits in int arithmetic.
                since_timestamp = System.currentTimeMillis() / 1000 - 24 * 60 * 60;
            } else if (type == 2) {
                max_timestamp = -1;
                since_timestamp = System.currentTimeMillis() / 1000 - 7 * 24 * 60 * 60;
            } else if (type == 3) {
                max_timestamp = -1;
                since_timestamp = System.currentTimeMillis() / 1000 - 90 * 24 * 60 * 60;
            }
            lastTimeType = type;
            if (null != mPresenter) {
                // If more than one page is loaded, the adapter is asked to remove a range that
                // starts page-size items before the end. For example, 25 items with a page size of
                // 10 gives removeRange(15, 10). A page size of 0 or less skips this step.
                if (mAdapter.getDataCount() > mPresenter.getPageSize() && mPresenter.getPageSize() > 0) {
                    mAdapter.removeRange(mAdapter.getDataCount() - mPresenter.getPageSize(), mPresenter.getPageSize());
                }
                mAdapter.notifyDataChanged();
            }
        }
    }

    private void updateSort(String sort) {
        // Only a real change of order resets the list, in the same way as updateTime.
        if (!sort.equals(mOrder)) {
            mOrder = sort;
            if (null != mPresenter) {
                if (mAdapter.getDataCount() > mPresenter.getPageSize() && mPresenter.getPageSize() > 0) {
                    mAdapter.removeRange(mAdapter.getDataCount() - mPresenter.getPageSize(), mPresenter.getPageSize());
                }
                mAdapter.notifyDataChanged();
            }
        }
    }

    @Override
    public void reQuery() {
        // A new search gets a fresh adapter with fresh listeners, swapped into the list if it
        // already exists. The order is reset to relevance, while the time bounds are left as they
        // are.
        initAdapter();
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
        mOrder = "";
    }

    @Override
    public void display(List<SearchingResultItem> items) {
        if (!isActive())
            return;

        // An empty result shows the empty-content view. A non-empty one replaces all rows, not
        // appends them, and then notifies the host.
        if (AppUtil.isEmpty(items)) {
            showViewOfEmptyContent();
        } else {
            showViewOfNormal();
            getAdapter().replaceData(items);
            mSearchResultListener.onResultsLoaded();
        }
    }

    @Override
    public void displayNote(List<SearchingResultItem> notes) {
        // Unlike display, this runs without the isActive check, and it appends rather than
        // replaces.
        if (AppUtil.isEmpty(notes)) {
            getAdapter().showEmpty();
        } else {
            getAdapter().appendData(notes);
        }
    }

    @Override
    public void nullNote() {
        getAdapter().showNullNote();
    }

    @Override
    public void displayError() {
        if (!isActive())
            return;

        // As in the other lists, a full failure view is shown only when nothing is loaded yet. Its
        // retry repeats the current page with the current filters.
        if (getAdapter().getDataCount() == 0) {
            showViewOfRequestFailed(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.search(mOrder, since_timestamp, max_timestamp, getAdapter().getCurrentPage(), getAdapter().getPageSize());
                }
            });
        } else {
            getAdapter().showLoadMoreError();
        }
    }

    @Override
    public void displayError(final String key) {
        if (!isActive())
            return;
        showViewOfRequestFailed(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped, so each burst of taps sends one retry for the
                // key.
                if (ClickFilter.isFastClick(v)) return;
                mPresenter.retry(key);
            }
        });
    }

    public int getPageCount() {
        // The fallback of 15 covers a missing adapter. Once initView has run, the value is the 10
        // set in initAdapter.
        return getAdapter() == null ? 15 : getAdapter().getPageSize();
    }

    @Override
    protected void startLoadData() {
        if (null != mPresenter)
            mPresenter.loadFirstPage();
    }
}
