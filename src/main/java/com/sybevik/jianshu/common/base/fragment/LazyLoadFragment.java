/*
 * Fragment that delays its data loading until its view has been set up and it is visible to the
 * user. The trigger is then checked from onActivityCreated and from every visibility-hint change.
 * onStartLoadData runs at most once per view. onDestroyView resets the flags so a recreated view
 * loads again. When the view sits directly in a ViewPager, the fragment builds its own
 * MultiStateViewHelper inside its view, and the show methods use that helper.
 */
package com.sybevik.jianshu.common.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.common.multistate.MultiStateViewHelper;

public class LazyLoadFragment extends BaseJianShuFragment {

    private boolean isViewInit;

    private View mFragmentRootView;

    private boolean mHasLoadData = false;

    /**
     * Starts true, so a fragment that never receives a visibility hint loads as soon as its view
     * and activity are ready.
     */
    private boolean mIsVisibleToUser = true;
    /**
     * LazyLoadFragment 被 ViewPager 包裹时，在 onViewCreated 中自行初始化
     */
    protected MultiStateViewHelper mMultiStateViewHelper;

    /**
     * For example, a visible hint that arrives before onViewCreated returns here. The later
     * onActivityCreated call then finds every condition met and loads.
     */
    private void startToLoadDataIfShould() {
        if (!isViewInit || !mIsVisibleToUser || mHasLoadData) {
            return;
        }
        mHasLoadData = true;
        onStartLoadData();
    }

    /**
     * The first call inflates and caches the layout. Later calls remove the cached view from
     * container and return the same instance, which keeps its existing state.
     */
    protected View createViewWithCache(LayoutInflater inflater, ViewGroup container, @LayoutRes int contentLayoutId) {
        if (mFragmentRootView == null) {
            mFragmentRootView = inflater.inflate(contentLayoutId, container, false);
        } else {
            container.removeView(mFragmentRootView);
        }
        return mFragmentRootView;
    }

    @Override
    protected int getReplaceableViewId() {
        // Subclasses must override this. The base onViewCreated calls it whenever the parent is
        // not a ViewPager, and this class calls it again under a ViewPager.
        throw new RuntimeException("getReplaceableViewId 的返回值不能为0");
    }

    public boolean hasLoadData() {
        return mHasLoadData;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startToLoadDataIfShould();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewInit = false;
        // Resetting both flags makes the next view go through lazy loading again.
        mHasLoadData = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SwipeRefreshLayout refreshLayout = getRefreshLayout();
        // Toggling off and on shows the spinner again on a recreated view while a refresh is still
        // in progress.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            // 重新设置刷新状态，使刷新指示器重新显示
            refreshLayout.setRefreshing(false);
            refreshLayout.setRefreshing(true);
        }
        // This flag is separate from the base isViewInitialized, although both are cleared in
        // onDestroyView.
        if (isViewInit) return;
        isViewInit = true;
        ViewGroup root = (ViewGroup) view.getParent();
        if (root instanceof ViewPager && view instanceof ViewGroup) {//被 ViewPager 包裹时在自身视图内使用 MultiStateViewHelper
            final int id = getReplaceableViewId();
            // Only a positive id is accepted; 0 or a negative id throws.
            if (id > 0) {
                mMultiStateViewHelper = new MultiStateViewHelper((ViewGroup) view, id, getEmptyViewCreator(), getFailedViewCreator());
            } else {
                throw new RuntimeException("getReplaceableViewId 的返回值不能为0");
            }
        }
    }

    protected void onStartLoadData() {

    }

    /**
     * Lets the next visibility change or activity creation call onStartLoadData again, as long as
     * the other conditions hold.
     */
    public void resetHasLoadData() {
        mHasLoadData = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // Each hint change re-checks the conditions, so becoming visible after setup starts the
        // load.
        startToLoadDataIfShould();
    }

    @Override
    public void showEmptyView() {
        if (mMultiStateViewHelper != null) {
            mMultiStateViewHelper.showEmptyState();
        }
    }

    @Override
    public void showFailedView() {
        if (mMultiStateViewHelper != null) {
            mMultiStateViewHelper.showError();
        }
    }

    @Override
    public void showNormalView() {
        if (mMultiStateViewHelper != null) {
            mMultiStateViewHelper.showContent();
        }
    }

}
