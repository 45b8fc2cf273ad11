/*
 * Contract for refreshing, resetting and paging the serial feed by an order key.
 */
package com.sybevik.jianshu.ui.serial.contract;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface SerialPresenter extends BasePresenter {

    void refresh(String orderBy);

    void reset();

    void loadPage(int page, String orderBy, boolean isRefreshPage);
}
