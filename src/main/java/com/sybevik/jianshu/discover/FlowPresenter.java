/*
 * Marker presenter contract for flow lists, implemented by HomeFlowPresenter.
 */
package com.sybevik.jianshu.discover;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface FlowPresenter extends BasePresenter {

}
