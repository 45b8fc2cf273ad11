package com.sybevik.jianshu.ui.subscribe.addsubscribe.contract;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface AddSubscribePresenter extends BasePresenter {

    /**
     * The page index and size are passed in by the caller, with contacts as a plain string array.
     */
    void loadRecommendUsers(int pageIndex, int pageSize, String[] contacts);

    void selectTab(int position);
}
