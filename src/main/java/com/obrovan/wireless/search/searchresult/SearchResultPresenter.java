/*
 * Contract the fragment uses to run a keyword query, fetch pages and read the loaded count.
 */
package com.obrovan.wireless.search.searchresult;

public interface SearchResultPresenter {

    void query(String keyword);

    void loadPage(String sortMode, long timeRangeStart, long cursorTime, int page, int pageSize);

    int getLoadedCount();

}
