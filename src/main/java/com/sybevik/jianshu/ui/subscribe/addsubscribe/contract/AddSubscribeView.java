/*
 * View side of the add-subscribe screen, paired with AddSubscribePresenter: it reports paging
 * position and receives a first page of entities, appended items, or failure and error notices.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.contract;

import android.content.Context;

import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.common.mvp2.BaseView;

import java.util.List;

public interface AddSubscribeView extends BaseView<AddSubscribePresenter> {
    int getPageCount();

    int getNextPage();

    void onDataLoaded(List<DefaultEntity> entities);

    void appendItems(List<DefaultEntity> items);

    void onLoadFailed();

    void displayError();

    Context getContext();

    boolean isActive();
}
