package com.sybevik.jianshu.common.view.pull_left_refresh;

/**
 * 横向拖动开始（true）和结束（false）时回调
 */
public interface OnScrollListener {
    void onScrollChange(boolean isScroll);
}
