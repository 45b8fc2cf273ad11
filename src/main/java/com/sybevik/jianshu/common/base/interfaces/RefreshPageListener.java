/*
 * Single-method callback a page implements to reload itself when asked.
 */
package com.sybevik.jianshu.common.base.interfaces;

public interface RefreshPageListener {

    /**
     * 刷新页面
     */
    void onRefreshPage();
}
