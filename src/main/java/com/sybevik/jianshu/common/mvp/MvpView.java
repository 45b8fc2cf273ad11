package com.sybevik.jianshu.common.mvp;

/**
 * MVP 之 View
 */
public interface MvpView {
}
