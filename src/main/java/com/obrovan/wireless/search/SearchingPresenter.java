/*
 * Declares presenter calls for ordered, paged search lists: first search, keyword change and
 * loading more pages.
 */
package com.obrovan.wireless.search;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

/**
 * 搜索列表的presenter接口类
 */
public interface SearchingPresenter extends BasePresenter {
    void search(String order, int page, int per);
    void setKeyword(String keyword);
    void loadMore(String order, int page, int per);
}
