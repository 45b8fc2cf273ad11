/*
 * Connects a SearchingView to a SearchingRequester for ordered, paged results. start and
 * setKeyword call search with an empty order, page 1 and the view's page size. search shows
 * progress, while loadMore does not. Both pass page == 1 as the refresh flag; for example,
 * loadMore("", 3, 20) appends, while any call for page 1 replaces the list.
 */
package com.obrovan.wireless.search;

import android.content.Context;

import com.obrovan.jshulib.search.ListCallback;

import java.util.List;

/**
 *
 * 搜索结果列表的presenter
 *
 */
public class SearchingPresenterImpl implements SearchingPresenter {
    private SearchingView view;
    private SearchingRequester requester;
    private String keyword;

    public SearchingPresenterImpl(SearchingRequester requester, SearchingView view, String keyword) {
        this.requester = requester;
        this.view = view;
        this.keyword = keyword;
        view.setPresenter(this);
    }


    @Override
    public void search(String order, final int page, int per) {
        view.showProgress();
        final Context context = view.getContext();
        requester.request(context, keyword, order, page, per, new ListCallback() {
            @Override
            public void onSuccess(List<?> result) {
                // A callback that arrives after the view is inactive changes nothing.
                if (!view.isActive()) {
                    return;
                }
                view.hideProgress();
                if (null == result) {
                    return;
                }
                view.showResults(result,page == 1);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                if (!view.isActive()) {
                    return;
                }
                // Progress is hidden before the error so the indicator does not stay up.
                view.hideProgress();
                view.displayError();
            }
        });
    }



    @Override
    public void start() {
        search("", 1, view.getPageSize());
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        search("", 1, view.getPageSize());
    }

    @Override
    public void loadMore(String order, final int page, int per) {
        final Context context = view.getContext();
        requester.request(context, keyword, order, page, per, new ListCallback() {
            @Override
            public void onSuccess(List<?> result) {
                // A null page is dropped, leaving the list as it is.
                if (null == result) {
                    return;
                }
                if (!view.isActive()) {
                    return;
                }
                view.showResults(result,page == 1);
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                if (!view.isActive()) {
                    return;
                }
                // There is no progress to hide here, because loadMore never shows it.
                view.displayError();
            }
        });
    }
}
