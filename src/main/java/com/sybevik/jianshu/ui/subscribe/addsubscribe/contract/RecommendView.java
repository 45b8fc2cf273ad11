/*
 * View side of the recommend screen: it supplies page size and number, toggles progress and empty
 * states, and shows users and collections through separate calls.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.contract;

import android.content.Context;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.common.mvp2.BaseView;

import java.util.List;

public interface RecommendView extends BaseView<RecommendPresenter> {
    int getPageSize();

    int getPageNumber();

    void showEmptyView();

    void hideProgress();

    void showProgress();

    void displayError();

    /**
     * Both show methods accept null lists, so implementations must handle a null argument.
     */
    void showRecommendUsers(@Nullable List<DefaultEntity> sources);

    void showRecommendCollections(@Nullable List<DefaultEntity> sources);

    Context getContext();

    boolean isActive();
}
