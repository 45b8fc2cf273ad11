/*
 * Callbacks through which the note header's sort and time controls notify a listener.
 */
package com.obrovan.wireless.search.searchresult;

public interface SearchFilterListener {

    void sortByRelevance();

    void sortByHot();

    void filterByDay();

    void filterAllTime();


    void filterByWeek();


    void filterByMonth();
}
