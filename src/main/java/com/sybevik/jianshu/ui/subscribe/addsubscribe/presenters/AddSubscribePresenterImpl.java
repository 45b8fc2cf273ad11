/*
 * Loads recommended entries for an add-subscription screen through the RecommendLoader singleton
 * and hands them to the view. The constructor registers this presenter with the view. start loads
 * the page at the view's current page index, with a progress indicator, and loadMore adds later
 * pages to the list without one. The same keys go with every request. Each callback touches the
 * view only while it reports itself active, so a result that arrives after the screen is gone is
 * dropped.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.AddSubscribePresenter;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.AddSubscribeView;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.data.RecommendLoader;
import jianshu.foundation.callback.ErrorResultCallback;

import java.util.List;

public class AddSubscribePresenterImpl implements AddSubscribePresenter {

    private AddSubscribeView view;

    /**
     * Given once at construction and sent unchanged with the first page and every later page.
     */
    private String[] keys;

    public AddSubscribePresenterImpl(AddSubscribeView view, @NonNull String[] keys) {
        this.view = view;

        // The view receives this presenter before keys is assigned, so keys stays null until the
        // constructor returns.
        view.setPresenter(this);

        this.keys = keys;
    }

    @Override
    public void loadPage(int pageIndex) {
        // The progress shown here is hidden in both the success and the failure callback, but only
        // while the view is still active.
        view.showProgress();

        RecommendLoader.getInstance()
                .loadRecommended(view.getContext(), pageIndex, false, keys, new ErrorResultCallback<List<DefaultEntity>, String>() {
                    @Override
                    public void success(List<DefaultEntity> entities) {
                        if (view.isActive()) {
                            view.hideProgress();

                            view.showList(entities);
                        }
                    }

                    @Override
                    public void fail(String s) {
                        if (view.isActive()) {
                            view.hideProgress();
                            view.showLoadFailure();
                        }
                    }
                });
    }

    @Override
    public void start() {
        loadPage(view.getPageIndex());
    }

    @Override
    public void loadMore(int pageIndex, int pageSize, String[] subscriptionIds) {
        // Page size and index are read from the view at call time. No progress is shown, and a
        // failure calls displayError rather than showLoadFailure, so the rows already shown stay
        // in place.
        RecommendLoader.getInstance()
                .loadRecommended(view.getContext(), view.getPageSize(), view.getPageIndex(), false, keys, subscriptionIds, new ErrorResultCallback<List<DefaultEntity>, String>() {
                    @Override
                    public void success(List<DefaultEntity> entities) {
                        if (view.isActive()) {
                            view.appendList(entities);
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
