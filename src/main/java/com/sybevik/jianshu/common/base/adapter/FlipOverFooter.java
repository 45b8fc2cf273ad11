/*
 * Builds the footer view for an AutoFlipOverRecyclerAdapter list and switches it between loading,
 * end, reloading and empty-page views. createView makes a FrameLayout container and a
 * SiblingsHelper over it. It must run first, because the ensure methods use both without null
 * checks. setState only records one of LoadMoreFooter's state codes; updateState then creates the
 * matching child on first use, from a StateProvider fetched from the adapter, and brings it to the
 * front. Each child is built once and reused, and applyTheme re-themes only the children that
 * already exist.
 */
package com.sybevik.jianshu.common.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sybevik.jianshu.common.util.SiblingsHelper;
import com.sybevik.jianshu.common.multistate.StateProvider;

public class FlipOverFooter {

    private ViewGroup container;
    private View endView;
    private View reloadingView;
    private View loadingView;
    private View emptyView;

    private SiblingsHelper viewSwitcher;
    private Context context;
    private View.OnClickListener retryListener;

    private StateProvider loadingCreator;
    private StateProvider reloadingCreator;
    private StateProvider endViewCreator;
    private StateProvider emptyCreator;

    /**
     * Starts in the loading state, so the first updateState shows the loading view.
     */
    private int state = LoadMoreFooter.STATE_LOADING;
    private AutoFlipOverRecyclerAdapter adapter;

    public FlipOverFooter(AutoFlipOverRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The creator is fetched from the adapter once and cached. After the view exists, calls only
     * bring it to the front.
     */
    private void ensureEndView() {
        if (endView == null) {
            if (endViewCreator == null) {
                endViewCreator = adapter.getEndViewCreator();
            }
            endView = endViewCreator.create(container);
            viewSwitcher.addChild(endView);
        }
        viewSwitcher.bringToFront(endView);
    }

    private void ensureLoadingView() {
        if (loadingView == null) {
            if (loadingCreator == null) {
                loadingCreator = adapter.getLoadingCreator();
            }
            loadingView = loadingCreator.create(container);
            viewSwitcher.addChild(loadingView);
        }
        viewSwitcher.bringToFront(loadingView);
    }

    /**
     * The retry listener is attached only when the view is created. A setRetryListener call made
     * after the first reloading display does not reach this view.
     */
    public void ensureReloadingView() {
        if (reloadingView == null) {
            if (reloadingCreator == null) {
                reloadingCreator = adapter.getReloadingCreator();
            }
            reloadingView = reloadingCreator.create(container);
            viewSwitcher.addChild(reloadingView);
            reloadingView.setOnClickListener(retryListener);
        }
        viewSwitcher.bringToFront(reloadingView);
    }

    public void ensureEmptyView() {
        if (emptyView == null) {
            if (emptyCreator == null) {
                emptyCreator = adapter.getEmptyViewCreator();
            }
            emptyView = emptyCreator.create(container);
            viewSwitcher.addChild(emptyView);
        }
        viewSwitcher.bringToFront(emptyView);
    }

    /**
     * Only stores the code; nothing on screen changes until updateState runs.
     */
    public void setState(int state) {
        this.state = state;
    }

    public boolean isLoadingState() {
        return state == LoadMoreFooter.STATE_LOADING;
    }

    /**
     * Codes without a branch, such as STATE_HIDDEN or STATE_DISABLE, leave whichever child is
     * currently in front.
     */
    public void updateState() {
        if (state == LoadMoreFooter.STATE_LOADING) {
            ensureLoadingView();
        } else if (state == LoadMoreFooter.STATE_END) {
            ensureEndView();
        } else if (state == LoadMoreFooter.STATE_RELOADING) {
            ensureReloadingView();
        } else if (state == LoadMoreFooter.STATE_EMPTY_PAGE) {
            ensureEmptyView();
        }
    }

    /**
     * Each call makes a new container and switcher, but views already held in the fields are not
     * re-added, since the ensure methods create a view only while its field is null.
     */
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        container = new FrameLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        viewSwitcher = new SiblingsHelper(container);
        return container;
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    /**
     * Views not yet created are skipped, so a view built later gets the creator's current styling
     * when it is made.
     */
    public void applyTheme() {
        if (endView != null && endViewCreator != null) {
            endViewCreator.switchTheme(endView);
        }
        if (loadingView != null && loadingCreator != null) {
            loadingCreator.switchTheme(loadingView);
        }
        if (reloadingView != null && reloadingCreator != null) {
            reloadingCreator.switchTheme(reloadingView);
        }
        if (emptyView != null && emptyCreator != null) {
            emptyCreator.switchTheme(emptyView);
        }
    }
}
