package com.sybevik.jianshu.common.view.pull_left_refresh;

/**
 * 同 OnScrollListener
 */
public interface PullLeftScrollListener extends OnScrollListener {
}
