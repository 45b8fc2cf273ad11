/*
 * Loads pages of UnHandledCollection items for an UnHandledCollectionView, choosing one of three
 * API calls by list type. The constructor registers itself with the view; start and refresh
 * request page 1 as a refresh, and loadPage requests later pages, each request also sending the
 * view's current page count. Every callback funnels into the shared ResultHandler, which ignores
 * results once the view is inactive. Otherwise refreshes go to appendUnHandledCollections or
 * showEmpty, and page loads to showUnHandledCollections or showError.
 */
package com.sybevik.jianshu.ui.messages.submission.presenter;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.UnHandledCollection;
import com.sybevik.jianshu.ui.messages.submission.contract.UnHandledCollectionPresenter;
import com.sybevik.jianshu.ui.messages.submission.contract.UnHandledCollectionView;

import java.util.List;

import jianshu.foundation.util.LogUtil;

public class SubmissionDetailPresenter implements UnHandledCollectionPresenter {

    private final long submissionId;
    /**
     * 1 selects loadByUser, 2 loadBySubmission and 4 loadUnhandled; any other value makes loadData
     * send no request at all.
     */
    private final int listType;
    private UnHandledCollectionView view;
    private ResultHandler resultHandler = new ResultHandler();

    public SubmissionDetailPresenter(UnHandledCollectionView view, long submissionId, int listType) {
        this.view = view;
        // In the pager the constructed presenter is not kept, so this registration is what ties
        // the presenter to its fragment.
        view.setPresenter(this);
        this.listType = listType;
        this.submissionId = submissionId;
    }

    @Override
    public void refresh() {
        loadData(1, true);
    }

    @Override
    public void start() {
        loadData(1, true);
    }

    private void loadData(int requestedPage, final boolean refresh) {
        // The submission id is sent as the ids string by both id-based loaders; loadUnhandled does
        // not use it.
        String userIds = String.valueOf(submissionId);
        // Read at request time, before the response changes the adapter, so it reflects the pages
        // already loaded.
        int currentPage = view.getCurrentPage();
        if (listType == 1) {
            loadByUser(userIds, requestedPage, currentPage, refresh);
        } else if (listType == 2) {
            loadBySubmission(userIds, requestedPage, currentPage, refresh);
        } else if (listType == 4){
            loadUnhandled(requestedPage, currentPage, refresh);
        }
    }

    @Override
    public void loadPage(int page) {
        loadData(page, false);
    }

    private void loadByUser(String ids, int requestedPage, int currentPage, final boolean refresh) {
        // Only this loader shows progress on a refresh, while all three loaders hide it through
        // ResultHandler.
        if (refresh) {
            view.showProgress();
        }
        ApiManager.getUnhandledCollectionsByType(ids, requestedPage, currentPage, new DefaultHttpCallback<List<UnHandledCollection>>() {
            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                resultHandler.onLoadFailed(refresh);
            }

            @Override
            public void onSuccess(List<UnHandledCollection> bean) {
                resultHandler.onLoaded(refresh, bean);
            }
        });
    }

    private void loadUnhandled(int requestedPage, int currentPage, final boolean refresh) {
        ApiManager.getPendingCollections(requestedPage, currentPage,
                new DefaultHttpCallback<List<UnHandledCollection>>() {
                    @Override
                    public void onFailure(int statusCode, String message) {
                        super.onFailure(statusCode, message);
                        resultHandler.onLoadFailed(refresh);
                    }

                    @Override
                    public void onSuccess(List<UnHandledCollection> bean) {
                        resultHandler.onLoaded(refresh, bean);
                    }
                });
    }


    private void loadBySubmission(String userIds, int requestedPage, int currentPage, final boolean refresh) {
        ApiManager.getUnhandledCollections(userIds, requestedPage, currentPage, new DefaultHttpCallback<List<UnHandledCollection>>() {
            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                resultHandler.onLoadFailed(refresh);
            }

            @Override
            public void onSuccess(List<UnHandledCollection> bean) {
                resultHandler.onLoaded(refresh, bean);
            }
        });
    }

    private class ResultHandler {
        public void onLoaded(boolean refresh, List<UnHandledCollection> list) {
            // Results for a view that is no longer active are dropped entirely, including the
            // hideProgress call.
            if (view.isActive()) {
                view.hideProgress();
                // Exceptions thrown while the view applies the list are swallowed, and printed
                // only when LogUtil reports a debuggable build, so they do not escape the network
                // callback.
                try {
                    // A null list hides progress but changes nothing else, showing neither items
                    // nor the empty state.
                    if (list != null) {
                        if(refresh) {
                            view.appendUnHandledCollections(list);
                        }else {
                            view.showUnHandledCollections(list);
                        }
                    }
                } catch (Exception e) {
                    if (LogUtil.isDebuggable()) {
                        e.printStackTrace();
                    }
                }


            }
        }

        public void onLoadFailed(boolean refresh) {
            if (view.isActive()) {
                view.hideProgress();
                // A failed refresh asks for the empty state, which the fragment shows only when it
                // has no items; a failed page load asks for the in-list error instead.
                if (refresh) {
                    view.showEmpty();
                } else {
                    view.showError();
                }
            }
        }
    }


}
