/*
 * Shows the article list for one sort category, passed in as a SortRB under the "sort" argument.
 * onAttach builds an ArticleListPresenter from it, and the inherited list fragment takes its
 * adapter from that presenter through getAdapter. Swipe refresh, loadData and retry are all handed
 * to the same presenter.
 */
package com.sybevik.jianshu.ui.discovery.views;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.core.http.models.SortRB;
import com.sybevik.jianshu.discover.presenter.ArticleListPresenter;
import com.obrovan.jshulib.search.BaseRecyclerViewFragmentTemp;

public class GeneralArticleListFragment extends BaseRecyclerViewFragmentTemp {

    private ArticleListPresenter presenter;

    @Override
    protected void initView(View layout) {
        super.initView(layout);
        getRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.onRefresh();
            }
        });
    }

    @Override
    protected void loadData() {
        // Skips loading when onAttach has not yet created the presenter.
        if (presenter != null) {
            presenter.reload();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the fragment to have been made by newInstance, since otherwise getArguments
        // returns null; the key must match the one written there.
        SortRB data = (SortRB) getArguments().getSerializable("sort");
        presenter = new ArticleListPresenter(context, this, data);
    }

    @Override
    protected void onRetryClicked() {
        presenter.reload();
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue value) {
        super.onSwitchTheme(theme, value);
    }

    public static GeneralArticleListFragment newInstance(SortRB data) {
        GeneralArticleListFragment f = new GeneralArticleListFragment();
        Bundle args = new Bundle();
        args.putSerializable("sort", data);
        f.setArguments(args);
        return f;
    }

    @Override
    public AutoFlipOverRecyclerAdapter getAdapter() {
        // Only valid after onAttach, since the adapter is owned by the presenter.
        return presenter.getAdapter();
    }
}
