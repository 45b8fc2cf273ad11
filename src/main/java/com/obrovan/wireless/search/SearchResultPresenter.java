/*
 * Connects a SearchResultView to a SearchRequester, and the constructor registers the presenter
 * with the view. start and setKeyword fetch page 1 under a progress indicator and replace the
 * list, while loadMore appends a page without one. Every callback first checks view.isActive, so a
 * view that has gone away is left untouched.
 */
package com.obrovan.wireless.search;

import android.content.Context;

import com.obrovan.jshulib.search.ListCallback;

import java.util.List;

/**
 * 搜索结果列表的presenter
 */
public class SearchResultPresenter implements SearchPresenter {
    private SearchResultView view;
    private SearchRequester requester;
    private String keyword = null;

    public SearchResultPresenter(String keyword, SearchRequester requester, SearchResultView view) {
        this.keyword = keyword;
        this.requester = requester;
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Always requests page 1. Success hides progress and shows the list, and failure calls
     * showLoadError instead.
     */
    private void loadFirstPage() {
        final Context context = view.getContext();
        view.showProgress();
        final int nextPage = 1;
        final int pageSize = view.getPageSize();
        requester.request(context, keyword, nextPage, pageSize, new ListCallback() {
            @Override
            public void onSuccess(List<?> result) {
                if (!view.isActive()) {
                    return;
                }
                view.hideProgress();
                // A null list keeps the current rows, with progress already hidden.
                if (null == result) {
                    return;
                }
                view.showResults(result);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                if (!view.isActive()) {
                    return;
                }
                view.showLoadError();
            }
        });
    }


    @Override
    public void start() {
        loadFirstPage();
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        loadFirstPage();
    }

    @Override
    public void loadMore(int page, int per) {
        final Context context = view.getContext();
        // The page and size sent are read from the view at call time; for example, getCurrentPage
        // 3 and getPageSize 20 ask for page 3 with 20 rows.
        final int nextPage = view.getCurrentPage();
        final int pageSize = view.getPageSize();
        requester.request(context, keyword, nextPage, pageSize, new ListCallback() {
            @Override
            public void onSuccess(List<?> result) {
                if (!view.isActive()) {
                    return;
                }
                if (null == result) {
                    return;
                }
                view.appendResults(result);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                if (!view.isActive()) {
                    return;
                }
                // Paging failures use displayError rather than the first-page showLoadError.
                view.displayError();
            }
        });
    }
}
