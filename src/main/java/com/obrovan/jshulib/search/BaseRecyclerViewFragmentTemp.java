/*
 * Same RecyclerView list setup as BaseRecyclerViewFragment, but built on LazyLoadFragment, which
 * receives the layout id, replaceable view id and theme hook defined here. initView(View) calls
 * super first, then wires a vertical LinearLayoutManager, the subclass adapter and a default item
 * animator, and registers the refresh layout. On a theme switch the adapter is notified through
 * ThemeChangeListener.
 */
package com.obrovan.jshulib.search;

import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.theme.ThemeChangeListener;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.obrovan.jshulib.R;

public abstract class BaseRecyclerViewFragmentTemp extends LazyLoadFragment {
    protected RecyclerView recyclerView;
    private JSSwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_recycler;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.article_recycler;
    }

    protected abstract RecyclerView.Adapter getAdapter();

    @Override
    protected void initView(View contentView) {
        // Super runs first, so the views looked up below come from the already-prepared layout.
        super.initView(contentView);

        refreshLayout = getViewById(R.id.refresh_view);
        recyclerView = getViewById(R.id.article_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(getAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setRefreshLayout(refreshLayout);

    }
    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue tp) {
        super.onSwitchTheme(theme, tp);
        // Throws ClassCastException if the adapter does not implement ThemeChangeListener.
        ThemeChangeListener themeAdapter = (ThemeChangeListener) getAdapter();
        themeAdapter.notifyThemeChanged(theme);
    }
    /**
     * No-op before initView has set recyclerView.
     */
    public void scrollToTop() {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

}
