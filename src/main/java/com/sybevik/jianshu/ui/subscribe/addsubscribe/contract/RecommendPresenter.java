/*
 * Presenter for the recommend screen: loads data and receives permission request results.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.contract;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface RecommendPresenter extends BasePresenter {

    void loadData();

    void handlePermissionResult(int requestCode, int resultCode, String[] permissions, String[] addrIfSuccess);
}
