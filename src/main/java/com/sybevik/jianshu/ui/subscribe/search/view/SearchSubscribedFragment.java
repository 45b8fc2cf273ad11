/*
 * Shows PushingEntity search results as a paged list, wired to its presenter the same way as the
 * user and collection lists. The first page comes from loadData and later pages from the adapter's
 * paging listeners, while isActive gates every display callback. This list differs in four ways.
 * The element type is fixed by the contract, so no cast is needed. An empty first page has no
 * special view. Retry calls reload. getRawQueryKey passes the presenter's query key back out.
 */
package com.sybevik.jianshu.ui.subscribe.search.view;

import android.view.View;

import com.sybevik.jianshu.base.BaseRecyclerViewFragmentTemp;
import com.sybevik.jianshu.common.base.adapter.BasePagedAdapter.OnLoadMoreListener;
import com.sybevik.jianshu.common.base.adapter.BasePagedAdapter.OnLoadPageListener;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.sybevik.jianshu.ui.subscribe.search.SearchSubscribedContract;
import com.sybevik.jianshu.ui.subscribe.search.adapter.SearchSubscribedAdapter;

import java.util.List;

public class SearchSubscribedFragment extends BaseRecyclerViewFragmentTemp implements SearchSubscribedContract.View2 {

    private SearchSubscribedContract.Presenter mPresenter;
    private SearchSubscribedAdapter mAdapter;

    public static SearchSubscribedFragment newInstance() {
        SearchSubscribedFragment f = new SearchSubscribedFragment();
        return f;
    }

    @Override
    protected void loadData() {
        // The null check lets loadData run safely before setPresenter.
        if (mPresenter != null)
            mPresenter.loadData();
    }

    @Override
    protected SearchSubscribedAdapter getAdapter() {
        if (mAdapter == null) {
            // The adapter is constructed with this fragment as its argument, and the same instance
            // serves every later call.
            mAdapter = new SearchSubscribedAdapter(this);
        }
        return mAdapter;
    }

    @Override
    public void setPresenter(SearchSubscribedContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        getRefreshLayout().setEnabled(false);
        // Both paging listeners send the adapter's current page and page count, and they need
        // mPresenter set by the time the adapter fires them.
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
    public void firstDisplay(List<PushingListEntity.PushingEntity> entities) {
        // With no empty branch, an empty first page shows the normal view with no rows.
        if (isActive()) {
            showNormalView();
            getAdapter().setData(entities);
        }
    }

    @Override
    public void display(List<PushingListEntity.PushingEntity> entities) {
        if (isActive())
            getAdapter().addData(entities);
    }

    @Override
    public void firstDisplayError() {
        if (isActive())
            showFailedView();
    }

    @Override
    protected void onRetryClicked() {
        // Retry calls reload instead of loadData, so the presenter decides how to restart.
        mPresenter.reload();
    }

    @Override
    public void displayError() {
        if (isActive())
            getAdapter().showError();
    }

    /**
     * The page number sent by both paging listeners comes from the adapter.
     */
    public int getPage() {
        return getAdapter().getPage();
    }

    @Override
    public int getPageCount() {
        return getAdapter().getPageCount();
    }

    @Override
    public String getRawQueryKey() {
        // The key comes from the presenter, so calling this before setPresenter throws a
        // NullPointerException.
        return mPresenter.getQueryKey();
    }
}
