/*
 * Marker presenter contract for the user's article lists; it adds nothing to the base presenter.
 */
package com.sybevik.jianshu.ui.user.userarticle;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface ArticlePresenter extends BasePresenter {

}
