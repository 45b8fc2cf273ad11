/*
 * Fragment that implements SearchSubscribeView on top of a shared recycler fragment base. It owns
 * one lazily created adapter and passes the adapter's paging and reload callbacks to the
 * presenter. Every update from the presenter is ignored once the fragment is not active. The
 * presenter arrives through setPresenter, which SearchSubscribePresenterImpl calls from its
 * constructor.
 */
package com.obrovan.wireless.search.searchsubscribe;

import android.view.View;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.obrovan.jshulib.search.BaseRecyclerViewFragmentTemp;

import java.util.List;

/**
 * 搜索我的关注，有用户，文集，专题
 */

public class SearchSubscribedFragment extends BaseRecyclerViewFragmentTemp implements SearchSubscribeView {
    private SearchSubscribedAdapter adapter;
    private SearchSubscribePresenter presenter;

    public static SearchSubscribedFragment newInstance() {
        return new SearchSubscribedFragment();
    }

    @Override
    public void showSubscriptions(List<PushingListEntity.PushingEntity> result) {
        if (!isActive()) return;
        showNormalView();

        // The adapter's whole list is replaced, which is how a fresh search clears the old
        // results.
        getAdapter().setItems(result);
    }

    @Override
    public void appendItems(List<PushingListEntity.PushingEntity> result) {
        if (!isActive()) return;

        getAdapter().addItems(result);
    }

    @Override
    public void showFailure() {
        if (!isActive()) return;
        showFailedView();
    }

    @Override
    public String getSearchKey() {
        // The key comes from the presenter, so a presenter must be set before the adapter binds
        // its view-all row.
        return presenter.getSearchKey();
    }

    @Override
    public void setPresenter(SearchSubscribePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected SearchSubscribedAdapter getAdapter() {
        // Created on first use, so initView, the adapter's view and the page-size lookups all
        // share one instance.
        if (adapter == null) {
            adapter = new SearchSubscribedAdapter(this);
        }

        return adapter;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Pull-to-refresh is turned off; new data comes only from searching, paging and retrying.
        this.getRefreshLayout().setEnabled(false);
        getAdapter().setFlipOverCallback(new AutoFlipOverRecyclerAdapter.FlipOverCallback() {
            @Override
            public void onFlipOver(int nextPageIndex) {
                // The callback's index is not used; both paging and reload ask the adapter for the
                // next page and the page size.
                presenter.loadPage(getNextPage(), getPageCount());
            }
        });

        getAdapter().setReloadCallback(new AutoFlipOverRecyclerAdapter.ReloadCallback() {
            @Override
            public void onReload(int nextPageIndex) {
                presenter.loadPage(getNextPage(), getPageCount());
            }
        });
    }

    @Override
    public int getPageCount() {
        return getAdapter().getPageCount();
    }


    @Override
    protected void loadData() {
        // Loading only starts the presenter if one has been set.
        if (presenter != null) {
            presenter.start();
        }
    }

    public int getNextPage() {
        return getAdapter().getNextPage();
    }

    @Override
    protected void onRetryClicked() {
        // Retry repeats the search with the presenter's stored keyword.
        presenter.reload();
    }

    @Override
    public void displayError() {
        if (!isActive()) return;
        // A failed page is shown through the adapter's loading-failed state, not the whole-page
        // failed view that showFailure uses.
        getAdapter().showLoadingFailed();
    }
}
