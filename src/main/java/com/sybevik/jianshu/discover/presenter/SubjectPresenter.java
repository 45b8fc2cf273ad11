/*
 * Marker presenter contract for the subjects page, implemented by SubjectPresenterImpl.
 */
package com.sybevik.jianshu.discover.presenter;

import com.sybevik.jianshu.common.mvp2.BasePresenter;

public interface SubjectPresenter extends BasePresenter {
}
