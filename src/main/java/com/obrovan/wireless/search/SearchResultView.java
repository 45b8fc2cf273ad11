/*
 * View contract for SearchResultPresenter: supplies context, page number and size, reports
 * isActive, and renders progress, first-page results, appended pages and two error states.
 */
package com.obrovan.wireless.search;

import android.content.Context;

import com.sybevik.jianshu.common.mvp2.BaseView;

import java.util.List;

/**
 * 搜索结果页的view接口类
 */
public interface SearchResultView extends BaseView<SearchPresenter> {
    Context getContext();
    void showResults(List<?> result);
    void appendResults(List<?> result);
    boolean isActive();
    int getCurrentPage();
    int getPageSize();
    void showProgress();
    void hideProgress();
    void showLoadError();
    void displayError();
}
