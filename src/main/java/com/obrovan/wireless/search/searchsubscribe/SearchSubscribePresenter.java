/*
 * Presenter contract for searching followed sources: first search, further pages, reload and the
 * current key.
 */
package com.obrovan.wireless.search.searchsubscribe;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface SearchSubscribePresenter extends BasePresenter {
    void search(String keyword);
    void loadPage(int nextPage, int pageCount5);
    String getSearchKey();

    void reload();
}
