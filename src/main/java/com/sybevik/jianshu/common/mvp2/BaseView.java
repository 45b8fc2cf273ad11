package com.sybevik.jianshu.common.mvp2;

/**
 * <p>
 * MVP 之 view 基类接口
 */
public interface BaseView<T extends BasePresenter> {
    /**
     * 已过期
     *
     * @param presenter BasePresenter
     */
    @Deprecated
    void setPresenter(T presenter);
}
