/*
 * Connects a SearchHistoryStore to a SearchRecordView. start loads stored keywords into the view,
 * saveHistory writes one keyword through the store, and clearHistory empties both the view and the
 * cache manager's search history.
 */
package com.obrovan.jshulib.search;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrovan.jshulib.manager.ReaderCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 *      历史搜索词
 */

public class SearchRecordPresenterImpl implements SearchRecordPresenter {

    private SearchHistoryStore historyStore;
    private SearchRecordView view;

    public SearchRecordPresenterImpl(@NonNull SearchHistoryStore historyStore, @Nullable SearchRecordView view) {
        this.historyStore = historyStore;
        this.view = view;
        // Registers itself with the view, which keeps it through setPresenter.
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void clearHistory() {
        // The view is emptied first and ReaderCacheManager then clears its history; the store
        // itself is not called here.
        ArrayList<String> items = new ArrayList<>(0);
        view.showHistory(items);
        ReaderCacheManager.getInstance().clearSearchHistory();
    }

    @Override
    public void start() {
        Context context = view.getContext();
        List<String> items = historyStore.loadHistory(context);
        // A null load becomes an empty list, which keeps showHistory's non-null contract.
        if (items == null) {
            items = new ArrayList<>(0);
        }
        view.showHistory(items);
    }

    public void saveHistory(Context context,String keyword)
    {
        historyStore.saveHistory(context,keyword);
    }

}
