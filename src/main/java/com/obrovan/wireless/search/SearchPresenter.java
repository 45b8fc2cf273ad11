/*
 * Declares presenter calls for keyword search lists: changing the keyword and paging further.
 */
package com.obrovan.wireless.search;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

/**
 * 搜索列表的presenter接口类
 */
public interface SearchPresenter extends BasePresenter {
    void setKeyword(String keyword);
    void loadMore(int page, int per);
}
