/*
 * Marker presenter contract for the published-articles list; it adds nothing to the base
 * presenter.
 */
package com.sybevik.jianshu.ui.user.userarticle;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface PublishedArticlePresenter extends BasePresenter{
}
