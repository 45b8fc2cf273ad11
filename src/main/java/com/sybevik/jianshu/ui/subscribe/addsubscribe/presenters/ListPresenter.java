/*
 * Marker type for list presenters; it adds nothing to BasePresenter.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface ListPresenter extends BasePresenter {

}
