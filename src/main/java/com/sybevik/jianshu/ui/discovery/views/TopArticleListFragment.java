/*
 * Shows one ranking list of top articles for the SortRB passed under "KEY_DATA", as used by each
 * tab of TopArticleListActivity. onAttach builds a TopArticleListPresenter from it, and the
 * inherited list fragment gets its adapter from that presenter. Swipe refresh goes to
 * presenter.refresh, while loadData and retry go to presenter.reload.
 */
package com.sybevik.jianshu.ui.discovery.views;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.core.http.models.SortRB;
import com.sybevik.jianshu.discover.presenter.TopArticleListPresenter;
import com.obrovan.jshulib.search.BaseRecyclerViewFragmentTemp;

public class TopArticleListFragment extends BaseRecyclerViewFragmentTemp {

    private TopArticleListPresenter presenter;

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Only valid after onAttach has created the presenter that owns the adapter.
        return presenter.getAdapter();
    }

    @Override
    protected void initView(View layout) {
        super.initView(layout);
        getRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }

    @Override
    protected void loadData() {
        // Skips loading when called before onAttach has created the presenter.
        if (presenter != null) {
            presenter.reload();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The key must match the one newInstance writes; a fragment made without newInstance has
        // no arguments here, and getArguments returns null.
        SortRB data = (SortRB) getArguments().getSerializable("KEY_DATA");
        presenter = new TopArticleListPresenter(context, recyclerView, this, data);
    }

    @Override
    protected void onRetryClicked() {
        presenter.reload();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue value) {
        super.onSwitchTheme(theme, value);
    }

    public static TopArticleListFragment newInstance(SortRB data) {
        TopArticleListFragment fragment = new TopArticleListFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_DATA", data);
        fragment.setArguments(args);
        return fragment;
    }
}
