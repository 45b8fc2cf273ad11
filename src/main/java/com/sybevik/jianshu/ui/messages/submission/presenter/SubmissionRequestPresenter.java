/*
 * Loads pages of SubmissionCollection items for a SubmissionCollectionView through a single API
 * call. start and refresh fetch page 1 as a refresh, which shows progress and on success prepends
 * a header item before replacing the view's list. loadPage fetches later pages, which are appended
 * as received. Failures show the empty state after a refresh and the page error otherwise, and
 * success or failure responses for an inactive view are ignored.
 */
package com.sybevik.jianshu.ui.messages.submission.presenter;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.SubmissionCollection;
import com.sybevik.jianshu.ui.messages.submission.contract.SubmissionCollectionPresenter;
import com.sybevik.jianshu.ui.messages.submission.contract.SubmissionCollectionView;

import java.util.ArrayList;
import java.util.List;

public class SubmissionRequestPresenter implements SubmissionCollectionPresenter {
    private SubmissionCollectionView view;

    public SubmissionRequestPresenter(SubmissionCollectionView view) {
        this.view = view;
        view.setPresenter(this);
    }

    private void loadData(int requestedPage, final boolean refresh) {
        if (refresh) {
            view.showProgress();
        }
        ApiManager.getInstance().getSubmissionCollections(requestedPage, view.getCurrentPage(), new DefaultHttpCallback<List<SubmissionCollection>>() {
            @Override
            public void onCompleted() {
                view.hideProgress();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                if(!view.isActive()){
                    return;
                }
                if (refresh) {
                    view.hideProgress();
                    view.showEmpty();
                } else {
                    view.showError();
                }
            }

            @Override
            public void onSuccess(List<SubmissionCollection> bean) {
                if(!view.isActive()){
                    return;
                }
                if (refresh) {
                    view.hideProgress();
                    // A null first page becomes an empty list so the header is still added; the
                    // view then receives a one-item list.
                    if(bean == null){
                        bean = new ArrayList<>();
                    }

                    // header item placed before the loaded collections
                    SubmissionCollection collection = new SubmissionCollection();
                    // The rendering type of 1 is what distinguishes this inserted item from the
                    // loaded collections.
                    collection.mRendingType = 1;
                    bean.add(0, collection);

                    view.appendSubmissionCollections(bean);
                }else {
                    // Later pages are passed as received, including null, which the fragment's
                    // showSubmissionCollections ignores.
                    view.showSubmissionCollections(bean);
                }
            }
        });
    }

    @Override
    public void refresh() {
        loadData(1, true);
    }

    @Override
    public void start() {
        loadData(1, true);
    }

    @Override
    public void loadPage(int page) {
        loadData(page, false);
    }


}
