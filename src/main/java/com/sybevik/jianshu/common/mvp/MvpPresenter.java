package com.sybevik.jianshu.common.mvp;

/**
 * MVP 之 Presenter：界面创建时 attachView，销毁时 detachView
 */
public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView();
}
