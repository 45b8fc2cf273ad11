/*
 * Lets a screen swap one content view for loading, error or empty placeholders in place. The
 * constructor moves the content view into a new full-size FrameLayout at the same slot in its
 * parent. Each show method fetches its state view from a provider on first use, adds it to that
 * frame through SiblingsHelper and brings it forward. State views are created once and reused, and
 * applyTheme recolors the loading and error views.
 */
package com.sybevik.jianshu.common.multistate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;

import com.sybevik.jianshu.common.util.SiblingsHelper;

import jianshu.foundation.util.LogUtil;

public class MultiStateViewHelper {

    private View contentView;

    private SiblingsHelper wrapper;//wraps the new FrameLayout that holds content and state views

    private ViewGroup container;//container

    private View emptyView;

    private View loadingView;
    private BaseStateProvider loadingState;
    private View errorView;
    private BaseStateProvider errorState;

    /**
     * @param contentId     a id defined in xml
     */
    public MultiStateViewHelper(ViewGroup container, @IdRes int contentId, BaseStateProvider loadingState, BaseStateProvider errorState) {
        // A non-zero id looks the content up anywhere under container and takes its actual parent
        // as the container. Zero means container itself holds the content as its first child.
        if (contentId != 0) {
            contentView = container.findViewById(contentId);
            if (contentView != null) {
                this.container = (ViewGroup) contentView.getParent();
            }
        } else {
            this.container = container;
            if (container != null) {
                contentView = container.getChildAt(0);// a single-child parent in default
            }
        }

        // Without both a parent and a content view, the constructor returns before touching the
        // hierarchy, and no wrapper or state providers are set.
        if (this.container == null || contentView == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout content = new FrameLayout(this.container.getContext());
        content.setLayoutParams(layoutParams);
        wrapper = new SiblingsHelper(content);

        //content
        int index = this.container.indexOfChild(contentView);
        // The content must leave its parent before it can join the frame, because a view can have
        // only one parent.
        this.container.removeView(contentView);
        // The frame takes the content's old index. For example, content at index 2 leaves its
        // siblings at 0, 1 and 3 in their places.
        this.container.addView(content, index);
        wrapper.addChild(contentView);

        this.loadingState = loadingState;
        this.errorState = errorState;
    }

    public void showEmpty(String text) {
        // Only the first call's text reaches the view. Later calls reuse the cached view, so a
        // different text is not shown.
        if (emptyView == null) {
            // Inflated against container for its layout params, then attached to the frame below.
            emptyView = createEmptyState(text).getView(container);
        }

        wrapper.addChild(emptyView);
        wrapper.bringToFront(emptyView);
    }

    /**
     * The empty state with no text.
     */
    public void showEmptyState() {
        showEmpty(null);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = loadingState.getView(container);
        }
        wrapper.addChild(loadingView);
        wrapper.bringToFront(loadingView);
    }

    public void showError() {
        if (errorView == null) {
            errorView = errorState.getView(container);
        }
        // Unlike showLoading and showEmpty, a repeat call while the error view is current returns
        // early, so the log line is written once per switch.
        if (wrapper.isCurrentChild(errorView)) {
            return;
        }
        wrapper.addChild(errorView);
        wrapper.bringToFront(errorView);
        LogUtil.logInfo("MultiStateViewHelper", "show failed view");
    }

    public void showContent() {
        if (contentView != null) {
            if (wrapper.isCurrentChild(contentView)) {
                return;
            }
            // No addChild here, because the constructor already placed the content in the frame.
            wrapper.bringToFront(contentView);
            LogUtil.logInfo("MultiStateViewHelper", "show normal view");
        }
    }

    private BaseStateProvider createEmptyState(String text) {
        return new EmptyState(text);
    }

    public void applyTheme() {
        // Views that have never been shown are still null and are skipped. The empty view is not
        // re-themed here.
        if (loadingView != null && loadingState != null) {
            loadingState.switchTheme(loadingView);
        }

        if (errorView != null && errorState != null) {
            errorState.switchTheme(errorView);
        }
    }
}
