/*
 * Callbacks a search presenter drives to update the result list: first results, appended pages,
 * errors, end of paging, progress, and whether the view is still active.
 */
package com.obrovan.wireless.search.searchresult;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.core.http.models.SearchingResultItem;

import java.util.List;

public interface SearchResultView {


    void resetView();

    void showErrorMessage(String msg);

    void showResults(@NonNull List<SearchingResultItem> notes);

    void displayError();

    void displayNote(@NonNull List<SearchingResultItem> newNotes);

    void finishLoadMore();

    void showProgress();

    void hideProgress();

    /**
     * Result callbacks in the fragment return early when this is false.
     */
    boolean isActive();
}
