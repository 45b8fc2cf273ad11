/*
 * Shows UserRB search results as a paged list driven by a SearchContract presenter injected
 * through setPresenter. loadData and retry request the first page, which arrives in firstDisplay
 * or firstDisplayError. Follow-up pages, triggered by the adapter's load-more and load-page
 * callbacks, arrive in display or displayError. Paging position lives in the lazily built adapter
 * and is read back through getPage and getPageCount. All display callbacks are skipped while
 * isActive is false.
 */
package com.sybevik.jianshu.ui.subscribe.search.view;

import androidx.annotation.NonNull;
import android.view.View;

import com.sybevik.jianshu.base.BaseRecyclerViewFragmentTemp;
import com.sybevik.jianshu.common.base.adapter.BasePagedAdapter.OnLoadMoreListener;
import com.sybevik.jianshu.common.base.adapter.BasePagedAdapter.OnLoadPageListener;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.subscribe.search.SearchContract;
import com.sybevik.jianshu.ui.subscribe.search.adapter.SearchUserAdapter;

import java.util.List;

public class SearchUserFragment extends BaseRecyclerViewFragmentTemp implements SearchContract.View2 {

    private SearchUserAdapter mAdapter;

    private SearchContract.Presenter mPresenter;

    public static SearchUserFragment newInstance() {
        SearchUserFragment f = new SearchUserFragment();
        return f;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        // Pull-to-refresh is disabled for this list.
        getRefreshLayout().setEnabled(false);
        // The page passed into these callbacks is ignored. getPage and getPageCount read the
        // adapter's position, and mPresenter must already be set when the adapter invokes them.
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
    protected SearchUserAdapter getAdapter() {
        // Lazy creation gives initView, the getters and the display methods one shared adapter.
        if (mAdapter == null) {
            mAdapter = new SearchUserAdapter();
        }
        return mAdapter;
    }

    @Override
    protected void loadData() {
        // Guards against loadData arriving before a presenter has been injected.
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
    public void firstDisplay(@NonNull List<?> data) {
        if (isActive()) {
            // Zero users on the first page shows the empty view.
            if (data.size() == 0) {
                showEmptyView();
            } else {
                // Unchecked cast, so non-UserRB elements would fail only when read from the
                // adapter.
                List<UserRB> userList = (List<UserRB>) data;
                showNormalView();
                getAdapter().setData(userList);
            }
        }
    }

    @Override
    public void display(@NonNull List<?> data) {
        if (isActive()) {
            List<UserRB> userList = (List<UserRB>) data;
            // Each later page is appended to the rows already set.
            getAdapter().addData(userList);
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
        // Unlike loadData, retry calls the presenter without a null check.
        mPresenter.loadData();
    }

    @Override
    public void displayError() {
        if (isActive()) {
            // Errors on later pages go to the adapter, and only first-page errors replace the list
            // with the failed view.
            getAdapter().showError();
        }
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        mPresenter = presenter;
    }

}
