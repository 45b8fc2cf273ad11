/*
 * Marker view interface that adds nothing beyond BasePresenter.
 */
package com.sybevik.jianshu.ui.subscribe.view;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface FriendCircleBaseView extends BasePresenter {
}
