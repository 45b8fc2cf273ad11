/*
 * Marker interface adding nothing to BasePresenter; SearchArticlePresenter implements it.
 */
package com.sybevik.jianshu.ui.user.userinfo.searcharticle;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

interface SearchArticleView extends BasePresenter {
}
