package com.sybevik.jianshu.ui.home.follow;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.sybevik.jianshu.ui.discovery.adapters.FollowListNewAdapter;
import com.sybevik.jianshu.ui.home.main.follow.FollowTabConfig;

import jianshu.foundation.util.APIUtil;

/**
 * Loads the first page of the user's subscriptions into the follow list and tells the view.
 */
public class FollowPresenter {

    private final FollowView view;
    private FollowListNewAdapter adapter;

    public FollowPresenter(FollowView view) {
        this.view = view;
    }

    public FollowListNewAdapter getAdapter() {
        if (adapter == null) {
            adapter = new FollowListNewAdapter(view.getContext());
        }
        return adapter;
    }

    public void loadFirstPage() {
        String url = APIUtil.buildCommonUrl(APIUtil.appendCount(FollowTabConfig.getSubscriptionUrl(1), getAdapter().getPageCount()));
        ApiManager.getInstance().getPushingList(url, new DefaultHttpCallback<PushingListEntity>() {
            @Override
            public void onSuccess(PushingListEntity listEntity) {
                if (listEntity != null) {
                    getAdapter().setItems(listEntity.subscriptions);
                }
                view.showFollowList(true, listEntity);
            }
        });
    }
}
