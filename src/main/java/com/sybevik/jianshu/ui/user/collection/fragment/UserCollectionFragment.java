package com.sybevik.jianshu.ui.user.collection.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.UserCollection;
import com.sybevik.jianshu.ui.user.collection.adapters.MineCollectionAdapter;
import com.obrovan.haruki.R;

import java.util.List;

/**
 * One tab of a user's collections: those the user created ("Ta创建的") or manages ("Ta管理的"), page by page.
 */
public class UserCollectionFragment extends LazyLoadFragment implements AutoFlipOverRecyclerViewAdapter.FlipOverListener, AutoFlipOverRecyclerViewAdapter.ReloadListener {
    private static final int PAGE_SIZE = 15;

    private MineCollectionAdapter adapter;

    public static UserCollectionFragment newInstance(String userId, boolean created) {
        UserCollectionFragment fragment = new UserCollectionFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putBoolean("created", created);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_collection;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.recyclerView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        RecyclerView recyclerView = getViewById(R.id.recyclerView);
        adapter = new MineCollectionAdapter(getActivity());
        adapter.setOnFlipOverListener(this);
        adapter.setOnReloadListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStartLoadData() {
        loadPage(1);
    }

    @Override
    public void onFlipOver(int nextPage) {
        loadPage(nextPage);
    }

    @Override
    public void onReload(int currentPage) {
        loadPage(currentPage);
    }

    @Override
    public void onRefreshPage() {
    }

    private void loadPage(final int page) {
        String role = getArguments().getBoolean("created") ? "owner" : "editor";
        ApiManager.getInstance().getUserCollections(getArguments().getString("user_id"), role, page, PAGE_SIZE, new DefaultHttpCallback<List<UserCollection>>() {
            @Override
            public void onSuccess(List<UserCollection> collections) {
                if (page == 1) {
                    adapter.setItems(collections);
                } else {
                    adapter.addItems(collections);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                super.onFailure(errorCode, errorMessage);
                adapter.showFooterViewAsLoadingFailed();
            }
        });
    }
}
