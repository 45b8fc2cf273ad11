package com.sybevik.jianshu.ui.user.collection.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.UserCollection;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.ui.user.collection.adapters.MineCollectionAdapter;
import com.obrovan.haruki.R;

import java.util.List;

/**
 * The "专题" tab of the bookcase: the collections the current user owns or edits, page by page.
 */
public class MineCollectionFragment extends LazyLoadFragment implements AutoFlipOverRecyclerViewAdapter.FlipOverListener, AutoFlipOverRecyclerViewAdapter.ReloadListener {
    private static final int PAGE_SIZE = 15;

    private MineCollectionAdapter adapter;

    public static MineCollectionFragment newInstance() {
        return new MineCollectionFragment();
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

    /**
     * A collection created (109) or edited or deleted (10) on another screen reloads the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && (requestCode == 109 || requestCode == 10) && adapter != null) {
            loadPage(1);
        }
    }

    private void loadPage(final int page) {
        String userId = String.valueOf(UserSessionManager.getInstance().getCurrentUserId());
        ApiManager.getInstance().getUserCollections(userId, "editor", page, PAGE_SIZE, new DefaultHttpCallback<List<UserCollection>>() {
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
