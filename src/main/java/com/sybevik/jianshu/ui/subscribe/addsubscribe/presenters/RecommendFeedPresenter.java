package com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.AddSubscribePresenter;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.AddSubscribeView;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.data.RecommendLoader;
import jianshu.foundation.callback.ErrorResultCallback;

import java.util.List;

/**
 * Pages the recommended collections or authors of the given types: the first page replaces the
 * list, later pages are appended; results reach the view only while it is active.
 */
public class RecommendFeedPresenter implements AddSubscribePresenter {

    private final AddSubscribeView view;

    private final String[] keys;

    public RecommendFeedPresenter(AddSubscribeView view, @NonNull String[] keys) {
        this.view = view;
        this.keys = keys;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        refresh(view.getPageCount());
    }

    @Override
    public void refresh(int pageSize) {
        RecommendLoader.getInstance().loadRecommended(view.getContext(), pageSize, false, keys,
                new ErrorResultCallback<List<DefaultEntity>, String>() {
                    @Override
                    public void success(List<DefaultEntity> entities) {
                        if (view.isActive()) {
                            view.onDataLoaded(entities);
                        }
                    }

                    @Override
                    public void fail(String s) {
                        if (view.isActive()) {
                            view.onLoadFailed();
                        }
                    }
                });
    }

    @Override
    public void loadMore(int pageIndex, int pageSize, String[] seenIds) {
        RecommendLoader.getInstance().loadRecommended(view.getContext(), pageIndex, pageSize, false, keys, seenIds,
                new ErrorResultCallback<List<DefaultEntity>, String>() {
                    @Override
                    public void success(List<DefaultEntity> entities) {
                        if (view.isActive()) {
                            view.appendItems(entities);
                        }
                    }

                    @Override
                    public void fail(String s) {
                        if (view.isActive()) {
                            view.displayError();
                        }
                    }
                });
    }
}
