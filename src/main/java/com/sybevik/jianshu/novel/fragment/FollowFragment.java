/*
 * Lazily loaded list of a notebook's CollectionTinyUser entries, shown in a three-column staggered
 * grid. The notebook arrives in the arguments from newInstance and is read in onAttach. initView
 * then builds the grid and adapter, followed by a FollowPresenter that shares that adapter and
 * gets the notebook id. loadData asks for page 1, load-more and pull-refresh ask for the page the
 * adapter reports, and the presenter answers through onDataLoaded. applyTheme repaints the
 * backgrounds and rebinds rows when the theme changes.
 */
package com.sybevik.jianshu.novel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.widget.refreshview.CustomSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.models.CollectionTinyUser;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.novel.R;
import com.sybevik.jianshu.novel.adapter.FollowAdapter;
import com.sybevik.jianshu.novel.presenter.FollowPresenter;
import com.sybevik.jianshu.novel.presenter.callback.DataLoadListener;

import java.util.List;

import jianshu.foundation.theme.ThemeConstants;

public class FollowFragment extends LazyLoadFragment implements BaseRecyclerAdapter.OnLoadMoreListener, BaseRecyclerAdapter.OnPullRefreshListener, DataLoadListener<List<CollectionTinyUser>> {
    private FollowAdapter adapter;
    private CustomSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private Activity activity;
    private FollowPresenter presenter;
    private Notebook notebook;
    private String notebookId;

    public static FollowFragment newInstance(Notebook notebook) {
        Bundle bundle = new Bundle();
        // This key must match the one read in loadNotebook.
        bundle.putSerializable("KEY_NOTEBOOK_NORMAL", notebook);
        FollowFragment fragment = new FollowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here, before initView creates the presenter that takes notebookId.
        // getArguments must be non-null, so the fragment has to be created through newInstance.
        loadNotebook();
        activity = getActivity();
    }

    private void loadNotebook() {
        notebook = (Notebook) getArguments().getSerializable("KEY_NOTEBOOK_NORMAL");
        if (notebook != null) {
            notebookId = notebook.getNotebook_id();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_novel_follow;
    }

    @Override
    protected int getRefreshViewId() {
        return R.id.follow_refresh;
    }

    @Override
    protected void initView(View view) {
        setupViews();
        initPresenter();

    }

    private void setupViews() {
        refreshLayout = findView(R.id.follow_refresh);
        initRefreshLayout(refreshLayout);
        // The adapter, recycler view and layout manager are created only once and reused when the
        // view is built again, so their state outlives a view rebuild.
        if (adapter == null) {
            adapter = new FollowAdapter(activity, this);
        }
        if (recyclerView == null) {
            recyclerView = findView(R.id.follow_recycler);
        }
        if (layoutManager == null) {
            // Three spans with vertical orientation, the constant 1.
            layoutManager = new StaggeredGridLayoutManager(3, 1);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener((BaseRecyclerAdapter.OnLoadMoreListener) this);
        adapter.setOnPullRefreshListener((BaseRecyclerAdapter.OnPullRefreshListener) this);
    }

    @Override
    public void applyTheme(ThemeConstants.ThemeEnum newTheme, TypedValue tv) {
        super.applyTheme(newTheme, tv);
        Resources.Theme theme = getActivity().getTheme();
        TypedValue tempTypedValue = new TypedValue();
        View rootView = findView(R.id.follow_rootview);
        View refreshView = findView(R.id.follow_refresh);
        View recycleView = findView(R.id.follow_recycler);
        // Backgrounds change only when all three views are found, which is not the case before the
        // layout is inflated. The colour comes from the common_bg_white_black attribute of the
        // activity's current theme.
        if (rootView != null && refreshView != null && recycleView != null) {
            theme.resolveAttribute(R.attr.common_bg_white_black, tempTypedValue, true);
            rootView.setBackgroundResource(tempTypedValue.resourceId);
            refreshView.setBackgroundResource(tempTypedValue.resourceId);
            recycleView.setBackgroundResource(tempTypedValue.resourceId);
        }
        if (adapter != null) {
            // Rebinding every row lets the items pick up colours from the new theme.
            adapter.notifyDataSetChanged();
        }
        if (refreshLayout != null) {
            refreshLayout.updateTheme();
        }
    }

    private void initPresenter() {
        // Must run after setupViews, because the presenter receives the adapter. The presenter is
        // built once and keeps the notebook id set here until setNotebook changes it.
        if (presenter == null) {
            presenter = new FollowPresenter(activity, this, adapter);
            presenter.setNotebookId(notebookId);
        }
    }

    @Override
    protected void loadData() {
        presenter.loadPage(1);
    }

    @Override
    public void onDataLoaded(List<CollectionTinyUser> data, boolean isFirstTimes) {
        // For the first page, a null or empty list shows the empty view and anything else replaces
        // the adapter's data; later pages are appended without an emptiness check.
        if (isFirstTimes) {
            if (data == null || data.size() == 0) {
                showEmptyView();
            } else {
                adapter.setData(data);
                showContentView();
            }
        } else {
            adapter.addData(data);
        }

    }

    @Override
    public void onRefresh() {
        showFailedView();
    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onLoadMore(int page) {
        // The page number comes from the adapter's load-more trigger.
        presenter.loadPage(page);
    }

    @Override
    public void onPullRefresh(int page) {
        presenter.loadPage(page);
    }

    public void refreshData() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    /**
     * Before the presenter exists, only the notebook field changes; notebookId keeps the value
     * read from the arguments, and initPresenter later uses that value. A null notebook is stored
     * but leaves the id untouched.
     */
    public void setNotebook(Notebook notebook) {
        this.notebook = notebook;
        if (presenter != null && notebook != null) {
            notebookId = notebook.getNotebook_id();
            presenter.setNotebookId(notebookId);
        }
    }
}
