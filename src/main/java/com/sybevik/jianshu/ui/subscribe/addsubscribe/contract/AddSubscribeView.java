package com.sybevik.jianshu.ui.subscribe.addsubscribe.contract;

import android.content.Context;

import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.common.mvp2.BaseView;

import java.util.List;

public interface AddSubscribeView extends BaseView<AddSubscribePresenter> {
    int getPageSize();

    int getPageNumber();

    void showUsers(List<DefaultEntity> sources);

    void hideProgress();

    void showCollections(List<DefaultEntity> sources);

    void showProgress();

    void displayError();

    void showNoMore();

    Context getContext();

    boolean isActive();
}
