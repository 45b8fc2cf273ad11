package com.sybevik.jianshu.ui.discovery.views;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.FeedTraceEvent;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.sybevik.jianshu.discover.DiscoverPresenter;
import com.sybevik.jianshu.discover.DiscoverView;
import com.sybevik.jianshu.discover.presenter.DiscoverPresenterImpl;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.flow.HomePagerAdapter;

import java.util.List;

/**
 * One category page of the home recommendation pager: the category's flows, paged by
 * DiscoverPresenterImpl with the category id as its channel.
 */
public class CommonRecommendCategoryFragment extends LazyLoadFragment implements DiscoverView,
        SwipeRefreshLayout.OnRefreshListener,
        AutoFlipOverRecyclerViewAdapter.FlipOverListener, AutoFlipOverRecyclerViewAdapter.ReloadListener {

    private static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";
    private static final String KEY_CATEGORY_NAME = "KEY_CATEGORY_NAME";

    private JSSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HomePagerAdapter adapter;
    private DiscoverPresenterImpl presenter;
    private RecyclerView.OnScrollListener externalScrollListener;

    public static CommonRecommendCategoryFragment newInstance(int categoryId, String categoryName) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CATEGORY_ID, categoryId);
        bundle.putString(KEY_CATEGORY_NAME, categoryName);
        CommonRecommendCategoryFragment fragment = new CommonRecommendCategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listener is added to the list once the view exists, so it also reaches a fragment whose
     * view is created later.
     */
    public void setExternalScrollListener(RecyclerView.OnScrollListener listener) {
        externalScrollListener = listener;
        if (recyclerView != null && listener != null) {
            recyclerView.addOnScrollListener(listener);
        }
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.refresh_view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recommend_category;
    }

    @Override
    protected void initView(View layout) {
        super.initView(layout);
        refreshLayout = layout.findViewById(R.id.refresh_view);
        recyclerView = layout.findViewById(R.id.recyclerView);
        refreshLayout.setOnRefreshListener(this);
        setRefreshLayout(refreshLayout);
        String name = getArguments() == null ? null : getArguments().getString(KEY_CATEGORY_NAME);
        adapter = new HomePagerAdapter(getActivity(), recyclerView, new FeedTraceEvent(name, 0));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setOnFlipOverListener(this);
        adapter.setOnReloadListener(this);
        if (externalScrollListener != null) {
            recyclerView.addOnScrollListener(externalScrollListener);
        }
        presenter = new DiscoverPresenterImpl(this, getArguments() == null ? 0 : getArguments().getInt(KEY_CATEGORY_ID));
    }

    @Override
    protected void onStartLoadData() {
        presenter.start();
    }

    @Override
    public void onRefreshPage() {
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        presenter.resetPage();
        presenter.refresh();
    }

    @Override
    public void onFlipOver(int lastPosition) {
        presenter.loadNextPage();
    }

    @Override
    public void onReload(int lastPosition) {
        presenter.loadNextPage();
    }

    @Override
    protected void onRetryClicked() {
        super.onRetryClicked();
        presenter.start();
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showProgress() {
        if (adapter == null || adapter.getItemCount() == 0) {
            super.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showRefreshError() {
        if (adapter.getAllItems().isEmpty()) {
            showFailedView();
        }
    }

    @Override
    public void showLoadMoreError() {
        adapter.showFooterViewAsLoadingFailed();
    }

    @Override
    public void showFlows(boolean refresh, int page, List<Flow> list) {
        showNormalView();
        if (refresh) {
            adapter.setItems(list);
        } else {
            adapter.addItems(list);
        }
    }

    @Override
    public void showBanners(List<BannerRB> banners) {
    }

    @Override
    public void showSubBanners(List<SubBanneRb> readySubBanners) {
    }

    @Override
    public void setPresenter(DiscoverPresenter presenter) {
    }
}
