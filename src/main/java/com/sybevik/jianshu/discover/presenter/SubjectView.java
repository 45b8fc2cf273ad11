/*
 * Callbacks SubjectPresenterImpl uses to render banners, sub-banners and subject lists, show
 * progress and load errors, and signal that a load completed.
 */
package com.sybevik.jianshu.discover.presenter;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.SubjectRespModel;

import java.util.List;

public interface SubjectView extends BaseView<BasePresenter> {
    void showBanners(List<BannerRB> list);

    void showSubBanners(List<SubBanneRb> list);

    void showProgress();

    void showLoadMoreError();

    void onLoadComplete();

    /**
     * Receives the presenter's static paging mode and whether the load was a clearing refresh, so
     * the view can decide how to merge the page.
     */
    void appendSubjects(int mode, boolean clearHeaderAndData, List<SubjectRespModel> modelList);

    void showSubjects(List<SubjectRespModel> list);

    void showLoadErrorView();
}
