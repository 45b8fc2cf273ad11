/*
 * View contract for SearchingPresenterImpl: page size, context, progress display, results with a
 * refresh flag, an error display and an isActive check.
 */
package com.obrovan.wireless.search;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.mvp2.BaseView;

import java.util.List;

/**
 * 搜索结果页的view接口类
 */
public interface SearchingView extends BaseView<SearchingPresenter> {
    int getPageSize();
    Context getContext();

    void showProgress();
    void hideProgress();

    /**
     * Both presenters drop null lists before calling this.
     */
    void showResults(@NonNull List<?> result,boolean isRefresh);
    void displayError();
    boolean isActive();
}
