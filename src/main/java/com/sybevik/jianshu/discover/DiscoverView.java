/*
 * Callbacks the discover presenter uses to render banners, sub-banners and paged flow lists, show
 * or hide progress, and report refresh or load-more errors; isActive gates some UI updates.
 */
package com.sybevik.jianshu.discover;

import com.sybevik.jianshu.common.mvp2.BaseView;
import com.sybevik.jianshu.core.http.models.BannerRB;
import com.sybevik.jianshu.core.http.models.SubBanneRb;
import com.sybevik.jianshu.core.http.models.flow.Flow;

import java.util.List;

/**
 * 视图...接口
 */
public interface DiscoverView extends BaseView<DiscoverPresenter> {

    boolean isActive();

    void hideProgress();

    void showRefreshError();

    void showLoadMoreError();

    void showProgress();

    /**
     * DiscoverPresenterImpl passes refresh true for first-page and pull-to-refresh loads and false
     * for load more, along with the page that was requested.
     */
    void showFlows(boolean refresh, int page, List<Flow> list);

    void showBanners(List<BannerRB> banners);

    void showSubBanners(List<SubBanneRb> readySubBanners);

}
