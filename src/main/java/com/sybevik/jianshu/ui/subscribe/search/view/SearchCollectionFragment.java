/*
 * Shows one search query's matching Collection items as a paged list that a presenter fills.
 * setPresenter supplies the presenter, and loadData or a retry asks it for the first page. That
 * page comes back through firstDisplay or firstDisplayError. Later pages, requested by the
 * adapter's load-more and load-page callbacks, come back through display or displayError. The
 * lazily created adapter holds the paging position that getPage and getPageCount report to the
 * presenter, and every display callback does nothing once isActive is false.
 */
package com.sybevik.jianshu.ui.subscribe.search.view;

import android.view.View;

import com.sybevik.jianshu.base.BaseRecyclerViewFragmentTemp;
import com.sybevik.jianshu.common.base.adapter.BasePagedAdapter.OnLoadMoreListener;
import com.sybevik.jianshu.common.base.adapter.BasePagedAdapter.OnLoadPageListener;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.ui.subscribe.search.SearchContract;
import com.sybevik.jianshu.ui.subscribe.search.adapter.SearchCollectionAdapter;

import java.util.List;

public class SearchCollectionFragment extends BaseRecyclerViewFragmentTemp implements SearchContract.View2 {

    private SearchContract.Presenter mPresenter;

    private SearchCollectionAdapter mAdapter;

    public static SearchCollectionFragment newInstance() {
        SearchCollectionFragment f = new SearchCollectionFragment();
        return f;
    }

    @Override
    protected SearchCollectionAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new SearchCollectionAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        getRefreshLayout().setEnabled(false);
        // Both listeners ignore their argument and read the page from the adapter, so the
        // adapter's state decides which page is requested. The presenter must be set before either
        // fires, or mPresenter is null here.
        getAdapter().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                mPresenter.loadPage(getPage(), getPageCount());
            }
        });
        getAdapter().setOnLoadPageListener(new OnLoadPageListener() {
            @Override
            public void onLoadPage(int currPage) {
                mPresenter.loadPage(getPage(), getPageCount());
            }
        });
    }

    @Override
    protected void loadData() {
        // loadData can run before setPresenter, so a missing presenter skips the load instead of
        // throwing.
        if (mPresenter != null) {
            mPresenter.loadData();
        }
    }

    @Override
    public int getPage() {
        return getAdapter().getPage();
    }

    @Override
    public int getPageCount() {
        return getAdapter().getPageCount();
    }

    @Override
    public void firstDisplay(List<?> data) {
        if (isActive()) {
            // An empty first result switches to the empty view rather than an empty list.
            if (data.size() == 0) {
                showEmptyView();
            } else {
                // Unchecked cast: the elements must really be Collection, or a ClassCastException
                // appears later when an item is read.
                List<Collection> collections = (List<Collection>) data;
                showNormalView();
                getAdapter().setData(collections);
            }
        }
    }

    @Override
    public void display(List<?> data) {
        if (isActive()) {
            List<Collection> entityList = (List<Collection>) data;
            // Later pages are appended to what setData installed, without an empty check.
            getAdapter().addData(entityList);
        }
    }

    @Override
    public void firstDisplayError() {
        if (isActive()) {
            showFailedView();
        }
    }

    @Override
    protected void onRetryClicked() {
        // Retry repeats the first-page load, and unlike loadData it does not check for a missing
        // presenter.
        mPresenter.loadData();
    }

    @Override
    public void displayError() {
        if (isActive()) {
            // A failed later page is reported through the adapter, while a failed first page uses
            // the full failed view.
            getAdapter().showError();
        }
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        mPresenter = presenter;
    }

}
