/*
 * Runs a search over followed sources through PushingListRepository and feeds the results to a
 * SearchSubscribeView. search stores the keyword and loads page 1. The first page gets an extra
 * row of type 2 inserted at its head. loadPage appends later pages using the stored keyword, and
 * reload repeats search with it. The constructor registers the presenter on the view.
 */
package com.obrovan.wireless.search.searchsubscribe;

import android.content.Context;

import com.sybevik.jianshu.core.http.models.PushingListEntity;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.StringDecoder;

public class SearchSubscribePresenterImpl implements SearchSubscribePresenter {
    private SearchSubscribeView view;
    private PushingListRepository repository;
    private String keyword = null;

    public SearchSubscribePresenterImpl(PushingListRepository repository, SearchSubscribeView view) {
        this.view = view;
        this.repository = repository;
        // The presenter attaches itself to the view while it is being built, so the view has a
        // presenter as soon as this constructor returns.
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public String getSearchKey() {
        String realKey = keyword;
        try {
            // Decoding is tried first; if it throws, the raw stored keyword is returned unchanged.
            realKey = StringDecoder.decode(keyword);
        } catch (Exception e) {}
        return realKey;
    }

    @Override
    public void reload() {
        search(keyword);
    }

    @Override
    public void search(final String keyword) {
        this.keyword = keyword;
        Context context = view.getContext();
        view.showProgress();
        // The first request is always page 1, and its size comes from the view.
        repository.loadPushingList(context, this.keyword, 1, view.getPageCount(), new PushingListRepository.PushingListCallback(){
            @Override
            public void onSuccess(List<PushingListEntity.PushingEntity> result) {
                if (!view.isActive()) return;
                view.hideProgress();
                // A null result becomes an empty list, so the extra row still appears. With no
                // matches the view receives a list with just that one row.
                if (result == null) {
                    result = new ArrayList<PushingListEntity.PushingEntity>();
                }
                PushingListEntity.PushingEntity item = new PushingListEntity.PushingEntity();
                // Type 2 is the item type the adapter renders as the search-everywhere row.
                item.myItemType = 2;
                result.add(0, item);
                view.showSubscriptions(result);
            }

            @Override
            public void onFailure(int code, String message) {
                if (!view.isActive()) return;
                view.hideProgress();
                view.showFailure();
            }
        });
    }

    @Override
    public void loadPage(int page, int count) {
        Context context = view.getContext();
        // Later pages reuse the keyword stored by the last search, not the one shown in the view.
        repository.loadPushingList(context, keyword, page, count, new PushingListRepository.PushingListCallback(){

            @Override
            public void onSuccess(List<PushingListEntity.PushingEntity> result) {
                // A null page is ignored and shows no error.
                if (!view.isActive() || result == null) return;
                view.appendItems(result);
            }

            @Override
            public void onFailure(int code, String message) {
                if (!view.isActive()) return;
                view.displayError();
            }
        });
    }
}
