package com.sybevik.jianshu.common.mvp;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Presenter 基类：只弱引用 View，界面销毁后 getView() 为 null
 */
public class BasePresenter<V extends MvpView> implements MvpPresenter<V> {

    private WeakReference<V> viewRef;

    @Override
    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    @Nullable
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }
}
