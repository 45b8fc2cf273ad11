/*
 * Shows keyword search results in a paged list and turns the header's sort and time controls into
 * page requests. The fragment builds a SearchResultPresenter2 with itself as the view, and an
 * adapter whose paging callbacks call loadPage with the current sortMode, timeRangeStart and
 * cursorTime. The presenter answers through the SearchResultView methods, which fill, append to or
 * fail the adapter. While visible, the fragment swaps a shared buy-source tracking label and
 * restores the earlier one when hidden.
 */
package com.obrovan.wireless.search.searchresult;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.http.models.SearchingResultItem;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.obrovan.search.R;
import com.obrovan.wireless.search.BaseSearchResultFragment;

import java.util.List;

import jianshu.foundation.util.LogUtil;

public class SearchResultMainFragment extends BaseSearchResultFragment implements SearchResultView, SearchFilterListener {
    /**
     * The hosting activity must implement this, since onAttach casts the context to it; it is
     * called after each non-empty result set.
     */
    public interface SearchResultHost {

        void onResultsLoaded();
    }

    protected RecyclerView recyclerView;

    private SearchingAdapter adapter;
    private SearchResultPresenter presenter;

    private SearchResultHost host;

    /**
     * Sort value passed to loadPage: empty for relevance, "top" for hot.
     */
    private String sortMode = "";

    /**
     * 0 all time, 1 day, 2 week, 3 ninety days; compared only to skip repeated choices.
     */
    private int timeFilterType = 0;

    /**
     * Lower time bound in epoch seconds, or -1 for none; it stays 0 until a filter change runs.
     */
    private long timeRangeStart;
    private long cursorTime;
    private Activity activity;

    /**
     * Buy source in effect before attach, written back whenever the fragment is hidden.
     */
    private String previousBuySource;

    public static SearchResultMainFragment newInstance(String keyword) {
        SearchResultMainFragment fragment = new SearchResultMainFragment();
        Bundle args = new Bundle();
        args.putString("searchKeyWord", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    public void search(String keyword) {
        if (presenter != null) {
            presenter.query(keyword);
        }
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        recyclerView = (RecyclerView) getViewById(R.id.article_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(getAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        presenter = new SearchResultPresenter2(mSearchKeyword, this);
        getRefreshLayout().setEnabled(false);
        // initAdapter reads activity, which onAttach has set because attach runs before the view
        // is built.
        initAdapter();
        recyclerView.setAdapter(adapter);

    }

    /**
     * With the adapter from initAdapter this gives 10; 15 applies only while no adapter exists.
     */
    public int getPageSize() {
        if (getAdapter() == null) {
            return 15;
        }
        return getAdapter().getPageCount();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be both a SearchResultHost and an Activity, or these casts throw
        // ClassCastException.
        host = (SearchResultHost) context;
        activity = (Activity) context;
        previousBuySource = PayTrackEventManager.Companion.getMEventmodel().getBuy_source();
        PayTrackEventManager.Companion.getMEventmodel().setBuy_source("搜索结果页");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void showResults(@NonNull List<SearchingResultItem> notes) {
        if (!isActive()) {
            return;
        }
        // An empty result shows the empty state and does not notify the host.
        if (DeviceUiUtils.isCollectionEmpty(notes)) {
            showEmptyView();
        } else {
            showNormalView();
            getAdapter().setItems(notes);
            host.onResultsLoaded();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            PayTrackEventManager.Companion.getMEventmodel().setBuy_source(previousBuySource);
        } else {
            PayTrackEventManager.Companion.getMEventmodel().setBuy_source("搜索结果页");
        }
    }

    @Override
    public void showErrorMessage(String msg) {
        if (!isActive()) {
            return;
        }
        // With no rows yet the whole page fails; otherwise loaded rows stay and the adapter shows
        // a failed footer.
        if (getAdapter().getPureItemCount() == 0) {
            showFailedView();
        } else {
            getAdapter().showLoadingFailed();
        }

    }

    @Override
    public void sortByRelevance() {
        applySort("");
    }

    @Override
    public void sortByHot() {
        applySort("top");
    }



    /**
     * Choosing the current sort again does nothing. The new mode is stored before resetPaging
     * because the page callbacks read sortMode when they run.
     */
    private void applySort(String sort) {
        if (sort.equals(sortMode)) {
            return;
        }
        sortMode = sort;
        if (presenter != null) {
            // Trims rows beyond what the presenter reports loaded: with 25 rows and a loaded count
            // of 10 the call gets 15 and 10; nothing is trimmed at a count of 0.
            if (adapter.getPureItemCount() > presenter.getLoadedCount() && presenter.getLoadedCount() > 0) {
                adapter.removeItems(adapter.getPureItemCount() - presenter.getLoadedCount(), presenter.getLoadedCount());
            }
            adapter.resetPaging();
        }
    }

    @Override
    public void filterAllTime() {
        applyTimeFilter(0);
    }

    @Override
    public void filterByDay() {
        applyTimeFilter(1);
    }

    @Override
    public void filterByWeek() {
        applyTimeFilter(2);
    }

    @Override
    public void filterByMonth() {
        applyTimeFilter(3);
    }

    @Override
    public void displayNote(@NonNull List<SearchingResultItem> newNotes) {
        // An empty page appends nothing and puts the adapter back in its loading state.
        if (DeviceUiUtils.isCollectionEmpty(newNotes)) {
            getAdapter().showLoading();
        } else {
            getAdapter().addItems(newNotes);
        }
    }

    @Override
    public void displayError() {
        if (!isActive()) {
            return;
        }
        if (getAdapter().getPureItemCount() == 0) {
            showFailedView();
        } else {
            getAdapter().showLoadingFailed();
        }
    }

    @Override
    public void finishLoadMore() {
        getAdapter().disableFooter();
    }

    @Override
    public void resetView() {
        initAdapter();
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        sortMode = "";
    }



    private void initAdapter() {
        adapter = new SearchingAdapter(activity);
        // The fragment becomes the adapter's filter listener, so the header's controls land in
        // sortByHot, filterByWeek and the others.
        adapter.setOnItemClickListener(SearchResultMainFragment.this);
        adapter.setPageCount(10);
        // Reload and flip-over send the same request, using field values at the moment the page is
        // asked for.
        adapter.setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int page) {
                presenter.loadPage(sortMode, timeRangeStart, cursorTime, page, getPageSize());
            }
        });
        adapter.setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int page) {
                presenter.loadPage(sortMode, timeRangeStart, cursorTime, page, getPageSize());
            }
        });
    }

    private void applyTimeFilter(int type) {

        LogUtil.logFor(this, "time:"+ System.currentTimeMillis());

        // Since the type starts at 0, choosing all time first returns here and the range fields
        // stay 0.
        if (type == this.timeFilterType) {
            return;
        }

        if (type == 0) {
            timeRangeStart = -1;
            cursorTime = -1;
        } else if (type == 1) {
            cursorTime = -1;
            // Bounds are in seconds: with now at 1,000,000 s, one day gives 1,000,000 - 86,400 =
            // 913,600; a week subtracts 604,800 and type 3 subtracts 7,776,000.
            timeRangeStart = System.currentTimeMillis() / 1000 - 24 * 3600;
        } else if (type == 2) {
            cursorTime = -1;
            timeRangeStart = System.currentTimeMillis() / 1000 - 7 * 24 * 3600;
        } else if (type == 3) {
            cursorTime = -1;
            timeRangeStart = System.currentTimeMillis() / 1000 - 90 * 24 * 3600;
        }
        this.timeFilterType = type;
        if (presenter != null) {
            if (adapter.getPureItemCount() > presenter.getLoadedCount() && presenter.getLoadedCount() > 0) {
                adapter.removeItems(adapter.getPureItemCount() - presenter.getLoadedCount(), presenter.getLoadedCount());
            }
            adapter.resetPaging();
        }
    }

    @Override
    protected AutoFlipOverRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onRetryClicked() {
        presenter.loadPage(sortMode, timeRangeStart, cursorTime, getAdapter().getNextPage(), getAdapter().getPageCount());
    }

    @Override
    protected void onStartLoadData() {
        search(mSearchKeyword);
    }
}
