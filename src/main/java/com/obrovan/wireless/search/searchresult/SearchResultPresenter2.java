/*
 * Runs a search for one key and turns the responses into flat lists of SearchingResultItem rows
 * for the view. query fetches the combined result and builds section rows, separators and one row
 * per note. loadPage then fetches further pages of notes only. The two share searchKey, which
 * query sets and loadPage reads, and resultCount, which counts the note rows handed to the view.
 * Each callback checks isActive before touching the view.
 */
package com.obrovan.wireless.search.searchresult;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.SearchNoteRequestModel;
import com.sybevik.jianshu.core.http.models.SearchingResult;
import com.sybevik.jianshu.core.http.models.SearchingResultItem;
import com.sybevik.jianshu.core.http.models.flow.Flow;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.LogUtil;

public class SearchResultPresenter2 implements SearchResultPresenter {
    private SearchResultView view;
    private String searchKey = null;
    /**
     * Counts note rows delivered by query and loadPage together. query resets it to zero, and so
     * does loadPage for page 1.
     */
    private int resultCount = 0;

    public SearchResultPresenter2(String s, final @NonNull SearchResultView sv) {
        this.searchKey = s;
        this.view = sv;
    }

    @Override
    public void query(final String key) {
        // The view and count are reset before the request, so rows and counts from the previous
        // key do not carry into the new result.
        view.resetView();
        resultCount = 0;
        view.showProgress();
        // The key is stored before the request is sent; later loadPage calls send this value as q.
        this.searchKey = key;
        ApiManager.getInstance().getSearchingResult(searchKey, new DefaultHttpCallback<SearchingResult>(){

            @Override
            public void onCompleted() {
                // Progress is hidden here in onCompleted, not in onSuccess, so the early return on
                // an inactive view does not skip it.
                view.hideProgress();
            }

            @Override
            public void onSuccess(SearchingResult result) {
                if (!view.isActive()) return;

                try {
                    // Sections are added in a fixed order: users, collections, notebooks, books,
                    // then notes. Each section row wraps the whole result object and is told apart
                    // by the integer type passed to the constructor.
                    List<SearchingResultItem> items = new ArrayList<>();

                    if (DeviceUiUtils.isCollectionEmpty(result.users) == false) {
                        SearchingResultItem item1 = new SearchingResultItem(result, 257);
                        item1.setSearchKey(searchKey);
                        items.add(item1);
                    }

                    if (DeviceUiUtils.isCollectionEmpty(result.collections) == false) {
                        // A null-payload separator is added only when an earlier row exists, so
                        // the list never starts with one. With users and collections the list
                        // reads user row, separator, collection row; with collections alone there
                        // is no separator.
                        if (!items.isEmpty()) {
                            items.add(new SearchingResultItem(null, 262));
                        }
                        SearchingResultItem item2 = new SearchingResultItem(result, 258);
                        item2.setSearchKey(searchKey);
                        items.add(item2);
                    }
                    // Notebook and book rows get no separator before them, unlike collections and
                    // notes.
                    if (DeviceUiUtils.isCollectionEmpty(result.notebooks) == false) {
                        SearchingResultItem item2 = new SearchingResultItem(result, 259);
                        item2.setSearchKey(searchKey);
                        items.add(item2);
                    }
                    if (DeviceUiUtils.isCollectionEmpty(result.getBooks()) == false) {
                        SearchingResultItem item2 = new SearchingResultItem(result, 264);
                        item2.setSearchKey(searchKey);
                        items.add(item2);
                    }
                    //文章 以及 notes list item, 此处共用一个 result 对象
                    if (DeviceUiUtils.isCollectionEmpty(result.notes) == false) {
                        if (!items.isEmpty()) {
                            items.add(new SearchingResultItem(null, 262));
                        }
                        // The notes header row gets no search key, unlike the section rows above.
                        SearchingResultItem item3 = new SearchingResultItem(result, 261);
                        items.add(item3);

                        int i;
                        // Adds one row per note. Every row shares the same result object and
                        // carries its own note, and each one adds to resultCount, so 10 notes
                        // leave the count at 10.
                        for (i = 0; i < result.notes.size(); i++) {
                            SearchingResultItem item4 = new SearchingResultItem(result, 260);
                            item4.setFlowNote(result.notes.get(i));
                            items.add(item4);
                            resultCount++;
                        }
                    } else {
                        // With no notes, the view is told loading more is finished; the other
                        // sections are still shown below.
                        view.finishLoadMore();
                    }

                    view.showResults(items);

                } catch (Exception e) {
                    view.displayError();
                    if (LogUtil.isEnabled()) {
                        LogUtil.logInfo("TAG", DeviceUiUtils.getStackTraceString(e));
                    }
                }

            }

            @Override
            public void onFailure(int code, String message) {
                // The error message uses the key captured when query was called.
                super.onFailure(code, message);
                if (!view.isActive()) return;
                view.showErrorMessage(key);
            }
        });
    }

    @Override
    public int getLoadedCount() {
        return this.resultCount;
    }

    @Override
    public void loadPage(final String order_by, final long since_timestamp, final long max_timestamp, final int page, final int count) {
        // Page 1 starts the count again, so a fresh run of paging does not add to the earlier
        // total.
        if (page == 1) resultCount = 0;

        SearchNoteRequestModel param = new SearchNoteRequestModel();
        param.q = this.searchKey;
        param.count = count;
        param.page = page;
        // Optional fields are set only when they have a value: a non-empty order, and timestamps
        // above zero. Zero or negative values leave the model's own defaults.
        if (!TextUtils.isEmpty(order_by)) {
            param.order_by = order_by;
        }
        if (since_timestamp > 0) {
            param.since_timestamp = since_timestamp;
        }
        if (max_timestamp > 0) {
            param.max_timestamp = max_timestamp;
        }

        ApiManager.getInstance().searchFlowList(param, new DefaultHttpCallback<List<Flow>>(){

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // A failed page calls displayError, not the showErrorMessage used by query.
                if (!view.isActive()) return;
                view.displayError();
            }

            @Override
            public void onSuccess(List<Flow> result) {
                // The isActive check comes after the emptiness test; a null page and an empty page
                // both reach the view as an empty list.
                if (result != null && !result.isEmpty()) {
                    if (!view.isActive()) return;
                    List<SearchingResultItem> searchingResultItems = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        // Page rows use the type-only constructor and carry only their note,
                        // unlike the note rows built in query.
                        SearchingResultItem item4 = new SearchingResultItem(260);
                        item4.setFlowNote(result.get(i));
                        searchingResultItems.add(item4);
                        resultCount++;
                    }

                    view.displayNote(searchingResultItems);

                } else {
                    // A null or empty page is passed on as an empty list.
                    if (!view.isActive()) return;
                    view.displayNote(new ArrayList<SearchingResultItem>());

                }
            }
        });
    }
}
