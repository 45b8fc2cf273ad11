/*
 * Callback contract for a data load: success with a load-more flag, failure, and completion.
 */
package com.sybevik.jianshu.common.base.interfaces;

/**
 * 数据加载回调接口
 */
public interface DataLoadCallback<T> {
    public void onGetDataSuccessed(T data, boolean isLoadMore);

    public void onGetDataFailed();

    public void onGetDataCompleted();
}
