/*
 * BaseFragment for a vertical RecyclerView list inside a swipe-refresh layout, both taken from the
 * fixed fragment_article_recycler layout. The no-argument initView, reached through BaseFragment's
 * initView(View), wires the adapter and registers the refresh layout with the base class, so its
 * progress and refresh methods work. applyTheme then recolours both views and passes the theme to
 * the adapter.
 */
package com.obrovan.jshulib.search;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.obrovan.jshulib.R;

public abstract class BaseRecyclerViewFragment extends BaseFragment {
    protected RecyclerView recyclerView;
    private JSSwipeRefreshLayout refreshLayout2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ignores getLayoutId and always builds the shell around fragment_article_recycler.
        return getRootView(inflater, container, R.layout.fragment_article_recycler);
    }

    /**
     * Called in initView and on every applyTheme; the theme notice goes to whatever instance it
     * returns at that time.
     */
    protected abstract BaseRecyclerAdapter getAdapter();


    @Override
    protected void initView() {
        refreshLayout2 = getViewById(R.id.refresh_view);
        recyclerView = getViewById(R.id.article_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(getAdapter());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Registering the layout lets BaseFragment's showProgress, hideProgress and theme refresh
        // act on it.
        setRefreshLayout(refreshLayout2);

    }
    @Override
    public void applyTheme(ThemeManager.THEME theme) {
        super.applyTheme(theme);
        TypedValue tp = new TypedValue();
        Resources.Theme rTheme = getContext().getTheme();
        if (recyclerView != null) {
            rTheme.resolveAttribute(R.attr.common_bg_white_black, tp, true);
            recyclerView.setBackgroundResource(tp.resourceId);
        }

        if (refreshLayout2 != null) {
            rTheme.resolveAttribute(R.attr.common_bg_white_black, tp, true);
            refreshLayout2.setBackgroundResource(tp.resourceId);
        }
        BaseRecyclerAdapter themeAdapter = getAdapter();
        // Called unconditionally, so getAdapter must not return null here.
        themeAdapter.notifyThemeChanged(theme);
    }
}
