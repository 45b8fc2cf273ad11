/*
 * List fragment built on BaseFragment. It inflates a fixed recycler layout as the normal view
 * instead of using getLayoutId. It then wires the refresh view and a vertical RecyclerView with
 * the subclass's adapter in the one-time initView, and extends theme switching to the list, the
 * refresh view and the adapter. Subclasses supply getAdapter and startLoadData.
 */
package com.sybevik.jianshu.base;

import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.obrovan.haruki.R;

/**
 * 如果列表页面懒加载
 * @see com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
 */
public abstract class BaseRecyclerViewFragment extends BaseFragment {
    protected RecyclerView mRecyclerView;
    private JSSwipeRefreshLayout mRefreshView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes a fixed layout straight to getRootView, so getLayoutId is not consulted here.
        return getRootView(inflater, container, R.layout.fragment_article_recycler);
    }


    @Override
    protected void initView() {
        // This overrides the deprecated no-argument initView, which BaseFragment reaches through
        // initView(View) on the first view creation.
        mRefreshView = getViewById(com.sybevik.jianshu.R.id.refresh_view);
        // Handing the view to the base class makes showProgress, hideProgress and the refresh
        // setters act on it.
        setRefreshView(mRefreshView);

        mRecyclerView = getViewById(R.id.article_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(getAdapter());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    abstract protected BaseRecyclerAdapter getAdapter();

    /**
     * 返回顶部
     */
    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME themeEnum) {
        super.onSwitchTheme(themeEnum);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        if (mRecyclerView != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            mRecyclerView.setBackgroundResource(typedValue.resourceId);
        }

        if (mRefreshView != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            mRefreshView.setBackgroundResource(typedValue.resourceId);
        }
        // getAdapter is called again here, so the theme goes to whatever adapter it returns now;
        // the list was set with the one it returned in initView.
        getAdapter().onSwitchTheme(themeEnum);
    }

    /**
     * Returns 0 when the layout manager is not a LinearLayoutManager, and -1
     * (RecyclerView.NO_POSITION) when the linear list shows no item. It needs initView to have
     * run, because mRecyclerView is dereferenced without a check.
     */
    public int getFirstVisibleItemPosition() {
        int firstVisibleItem = 0;
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        }
        return firstVisibleItem;
    }
}
