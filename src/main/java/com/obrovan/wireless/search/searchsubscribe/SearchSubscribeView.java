/*
 * View contract that the subscription presenter drives: replacing or appending results, progress,
 * failure and error states, plus the context, page size and active flag it checks before each
 * update.
 */
package com.obrovan.wireless.search.searchsubscribe;

import android.content.Context;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.PushingListEntity;

import java.util.List;

/**
 * Implemented by SearchSubscribedFragment. getPageCount supplies the page size for the first
 * request.
 */
public interface SearchSubscribeView extends BaseView<SearchSubscribePresenter> {
    void showSubscriptions(List<PushingListEntity.PushingEntity> result);
    /**
     * Adds a later page after the existing items, where showSubscriptions replaces them.
     */
    void appendItems(List<PushingListEntity.PushingEntity> result);
    void showProgress();
    void hideProgress();
    void showFailure();
    String getSearchKey();
    boolean isActive();
    Context getContext();
    int getPageCount();
    void displayError();
}
