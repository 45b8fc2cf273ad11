package com.sybevik.jianshu.common.mvp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrovan.haruki.R;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;

/**
 * MVP Fragment 的一个可下拉刷新的列表页
 */
public abstract class BaseMvpRecyclerViewFragment<P extends MvpPresenter> extends BaseMvpFragment<P> {

    protected RecyclerView mRecyclerView;
    protected JSSwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_article_recycler;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.article_recycler;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        refreshLayout = getViewById(R.id.refresh_view);
        mRecyclerView = getViewById(R.id.article_recycler);
        setRefreshLayout(refreshLayout);
    }
}
