package com.sybevik.jianshu.base;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;

/**
 * The app's base screen ({@link BaseJianShuActivity}) under the names its older screens call.
 */
public abstract class BaseActivity extends BaseJianShuActivity {

    public <T> T findView(int id) {
        return getViewById(id);
    }

    public <T> T findViewCompat(int id) {
        return getViewById(id);
    }

    /** The layout that the swipe-refresh helpers of the base screen drive. */
    public void setupRefreshLayout(SwipeRefreshLayout refreshLayout) {
        setSwipeRefreshLayout(refreshLayout);
    }

    public boolean isActivityAlive() {
        return isActive();
    }

    public boolean canFinish() {
        return !isFinishing();
    }

    public void showLoadingView() {
        showLargeProgress();
    }

    public void hideLoadingView() {
        dismissLargeProgress();
    }

    public void showContentView() {
        showNormalView();
    }

    /** Covers the content with the "no content" page. */
    public void showEmpty() {
        coverWithBlankView();
    }

    /** Takes away a cover and shows the content. */
    public void showContent() {
        removeRetryView();
        showNormalView();
    }

    public void removeBlankView() {
        removeRetryView();
    }
}
