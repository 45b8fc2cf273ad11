/*
 * Presenter contract for search history, adding history clearing to BasePresenter.
 */
package com.obrovan.jshulib.search;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface SearchRecordPresenter extends BasePresenter {

    void clearHistory();

}
