package com.sybevik.jianshu.common.mvp2;

/**
 * <p>
 * MVP之 Presenter 的基类接口
 */
public interface BasePresenter {
    /**
     * 开始
     */
    void start();
}
