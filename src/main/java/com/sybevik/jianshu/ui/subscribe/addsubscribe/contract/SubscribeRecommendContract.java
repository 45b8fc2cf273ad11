package com.sybevik.jianshu.ui.subscribe.addsubscribe.contract;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

/**
 * The presenter of the recommended subscriptions: recently followed activity for a user who
 * subscribes to something, recommended users and collections otherwise.
 */
public interface SubscribeRecommendContract extends BasePresenter {

    void loadList();

    void loadMore(int pageIndex, int pageSize, String[] keys, String[] subscriptionIds);
}
