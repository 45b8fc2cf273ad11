package com.sybevik.jianshu.common.mvp;

/**
 * BasePresenter under the name some presenters extend.
 */
public class BaseMvpPresenter<V extends MvpView> extends BasePresenter<V> {
}
