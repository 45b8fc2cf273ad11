/*
 * Footer for a load-more list that shows one of several state views inside a container inflated
 * from container_load_more. The show methods only set the state code, and updateState turns that
 * code into a visible child. The matching child is created on first use from a StateProvider
 * supplied by the FooterViewCreatorProvider owner, added through a SiblingsHelper and brought to
 * the front. createView must run before any state other than loading is applied, because only the
 * loading path checks for a missing container. applyTheme re-themes the children that have been
 * created so far.
 */
package com.sybevik.jianshu.common.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.SiblingsHelper;
import com.sybevik.jianshu.common.multistate.StateProvider;

public class LoadMoreFooter {

    /**
     * Six distinct codes from 1 to 6, also read by FlipOverFooter, so the values must stay in step
     * between the two classes.
     */
    public static final int STATE_DISABLE = 5;
    public static final int STATE_EMPTY_PAGE = 6;
    public static final int STATE_END = 3;
    public static final int STATE_HIDDEN = 4;
    public static final int STATE_LOADING = 1;
    public static final int STATE_RELOADING = 2;
    private ViewGroup container;
    private View endView;
    private View reloadingView;
    private View loadingMoreView;
    private View disableFooterView;
    private View emptyView;
    private StateProvider endViewCreator;
    private StateProvider reloadingCreator;
    private StateProvider loadingMoreCreator;
    private StateProvider emptyCreator;
    private StateProvider disableFooterCreator;
    private SiblingsHelper viewSwitcher;
    private View.OnClickListener retryListener;
    private int state = STATE_LOADING;
    private FooterViewCreatorProvider owner;
    /**
     * When set, the next empty-page display builds and adds a fresh empty view even though one
     * already exists. The flag is then cleared.
     */
    private boolean emptyViewPending = false;

    public LoadMoreFooter(FooterViewCreatorProvider owner) {
        this.owner = owner;
    }

    private void ensureDisableFooter() {
        if (disableFooterView == null) {
            if (disableFooterCreator == null) {
                disableFooterCreator = owner.getDisableFooterCreator();
            }
            disableFooterView = disableFooterCreator.create(container);
            viewSwitcher.addChild(disableFooterView);
        }
        viewSwitcher.bringToFront(disableFooterView);
    }

    private void ensureEmptyView() {
        // With emptyView already built and the pending flag true, a new view is created and added,
        // and that new view is brought to front. The earlier one is not removed here.
        if (emptyView == null || emptyViewPending) {
            if (emptyCreator == null) {
                emptyCreator = owner.getEmptyView();
            }
            emptyView = emptyCreator.create(container);
            viewSwitcher.addChild(emptyView);
            emptyViewPending = false;
        }
        viewSwitcher.bringToFront(emptyView);
    }

    private void ensureEndView() {
        if (endView == null) {
            if (endViewCreator == null) {
                endViewCreator = owner.getEndViewCreator();
            }
            endView = endViewCreator.create(container);
            viewSwitcher.addChild(endView);
        }
        viewSwitcher.bringToFront(endView);
    }

    private void ensureLoadingMore() {
        // Returns quietly before createView, so showLoadingMore plus updateState is harmless at
        // that point. The other ensure methods have no such guard and expect createView to have
        // run.
        if (container == null) return;
        if (loadingMoreView == null) {
            if (loadingMoreCreator == null) {
                loadingMoreCreator = owner.getLoadingMoreCreator();
            }
            loadingMoreView = loadingMoreCreator.create(container);
            viewSwitcher.addChild(loadingMoreView);
        }
        viewSwitcher.bringToFront(loadingMoreView);
    }

    private void ensureReloadingView() {
        if (reloadingView == null) {
            if (reloadingCreator == null) {
                reloadingCreator = owner.getReloadingCreator();
            }
            reloadingView = reloadingCreator.create(container);
            viewSwitcher.addChild(reloadingView);
            reloadingView.setOnClickListener(retryListener);
        }
        viewSwitcher.bringToFront(reloadingView);
    }

    /**
     * The layout root is cast to FrameLayout, so container_load_more must have a FrameLayout root.
     * attachToRoot is false, leaving the caller to attach it.
     */
    public View createView(ViewGroup parent) {
        //container_load_more 作为容器，在其中切换显示 loading、end、reloading 等视图.
        container = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.container_load_more, parent, false);
        viewSwitcher = new SiblingsHelper(container);
        return container;
    }

    public boolean isDisableFooterState() {
        return state == STATE_DISABLE;
    }

    public boolean isLoadingMoreState() {
        return state == STATE_LOADING;
    }

    /**
     * Like the other show methods, this only changes the code; call updateState to apply it.
     */
    public void showDisableFooter() {
        state = STATE_DISABLE;
    }

    public void showEmptyState() {
        state = STATE_EMPTY_PAGE;
    }

    public void showEndState() {
        state = STATE_END;
    }

    public void showHiddenState() {
        state = STATE_HIDDEN;
    }

    public void showLoadingMore() {
        state = STATE_LOADING;
    }

    public void showReloading() {
        state = STATE_RELOADING;
    }

    public void applyTheme() {
        if (endView != null && endViewCreator != null) {
            endViewCreator.switchTheme(endView);
        }
        if (loadingMoreView != null && loadingMoreCreator != null) {
            loadingMoreCreator.switchTheme(loadingMoreView);
        }
        if (reloadingView != null && reloadingCreator != null) {
            reloadingCreator.switchTheme(reloadingView);
        }
        if (disableFooterView != null && disableFooterCreator != null) {
            disableFooterCreator.switchTheme(disableFooterView);
        }
        if (emptyView != null && emptyCreator != null) {
            emptyCreator.switchTheme(emptyView);
        }
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    /**
     * The hidden state keeps whatever child is already in front rather than removing it.
     */
    public void updateState() {
        if (state == LoadMoreFooter.STATE_LOADING) {
            ensureLoadingMore();
        } else if (state == LoadMoreFooter.STATE_END) {
            ensureEndView();
        } else if (state == LoadMoreFooter.STATE_RELOADING) {
            ensureReloadingView();
        } else if (state == LoadMoreFooter.STATE_HIDDEN) {
            // 隐藏状态不切换视图
        } else if (state == LoadMoreFooter.STATE_DISABLE) {
            ensureDisableFooter();
        } else if (state == LoadMoreFooter.STATE_EMPTY_PAGE) {
            ensureEmptyView();
        }
    }

    /**
     * Set it before showing the empty state again when the empty view must be rebuilt.
     */
    public void setEmptyViewPending(boolean emptyViewPending) {
        this.emptyViewPending = emptyViewPending;
    }
}
