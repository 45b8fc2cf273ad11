package com.sybevik.jianshu.ui.subscribe.addsubscribe.contract;

import android.content.Context;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.DefaultEntity;

import java.util.List;

public interface SubscribeRecommendView extends BaseView<SubscribeRecommendContract> {
    int getPageIndex();

    int getPageSize();

    Context getContext();

    boolean isActive();

    void showProgress();

    void hideProgress();

    void showList(List<DefaultEntity> items);

    void showMoreList(List<DefaultEntity> items);

    void showLoadFailure();

    void displayError();
}
