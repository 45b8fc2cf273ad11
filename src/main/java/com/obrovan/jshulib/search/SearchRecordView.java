/*
 * View side of the history screen: renders keyword lists and supplies the Context used when
 * loading history.
 */
package com.obrovan.jshulib.search;

import android.content.Context;

import com.sybevik.jianshu.common.mvp2.BaseView;

import java.util.List;

public interface SearchRecordView extends BaseView<SearchRecordPresenter> {

    void showHistory(List<String> history);

    Context getContext();
}
