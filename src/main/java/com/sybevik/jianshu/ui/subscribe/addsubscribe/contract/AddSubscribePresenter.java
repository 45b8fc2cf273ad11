package com.sybevik.jianshu.ui.subscribe.addsubscribe.contract;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface AddSubscribePresenter extends BasePresenter {

    /**
     * The page index and size are passed in by the caller, with the ids already listed as a plain
     * string array.
     */
    void loadMore(int pageIndex, int pageSize, String[] seenIds);

    void refresh(int pageSize);
}
