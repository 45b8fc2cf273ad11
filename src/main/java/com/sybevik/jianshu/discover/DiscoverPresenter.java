/*
 * Marker presenter contract for the discover page, adding nothing beyond BasePresenter.
 */
package com.sybevik.jianshu.discover;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface DiscoverPresenter extends BasePresenter {



}
