/*
 * Base fragment that wraps a subclass layout in a common shell, with an optional title bar,
 * status-bar spacer, multi-state views and theme switching. onAttach creates the title bar builder
 * and subscribes to theme-change events, which onDetach disposes along with the progress dialog.
 * onCreateView inflates the shell only when getLayoutId is non-zero. onViewCreated runs its setup
 * once per view: it wraps the parent in a MultiStateViewHelper unless the parent is a ViewPager,
 * binds a ThemeDelegate, then calls hideStatusBar and initView. onActivityCreated calls loadData.
 * Subclasses customise behaviour through the protected hooks.
 */
package com.sybevik.jianshu.common.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitlebarBuilder;
import com.sybevik.jianshu.common.base.interfaces.RefreshPageListener;
import com.sybevik.jianshu.common.base.theme.ThemeBinding;
import com.sybevik.jianshu.common.base.theme.ThemeDelegate;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.ThemeChangeEvent2;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.multistate.BaseStateProvider;
import com.sybevik.jianshu.common.multistate.MultiStateViewHelper;
import com.sybevik.jianshu.common.multistate.NoContentState;
import com.sybevik.jianshu.common.multistate.RetryState;
import com.sybevik.jianshu.common.widget.dialogs.ProgressDialog;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;

public class BaseJianShuFragment extends RxFragment implements RefreshPageListener {

    /**
     * Uses the runtime class, so each subclass gets its own name.
     */
    public final String TAG = getClass().getName();
    /**
     * 是否加载过页面了
     */
    public boolean isViewInitialized = false;
    /**
     * Stays null when the view's parent is a ViewPager, and the show methods then do nothing.
     */
    private MultiStateViewHelper mMultiStateViewHelper;
    private ThemeDelegate mViewManager;
    private View mRootView;
    private TitlebarBuilder mTitleBarProvider;
    private ProgressDialog mProgressDialog;
    private View mTitleBarView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created lazily by the first registration. unregisterRxBusEvents clears it and sets it back
     * to null.
     */
    private CompositeDisposable mObservables;

    /**
     * Taken from the ThemeDelegate in onViewCreated, so it is null before the first view exists.
     */
    public ThemeBinding.Builder mViewBuilder;

    /**
     * 关闭加载(大方框)进度条
     */
    public void dismissLargeProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    protected BaseStateProvider getEmptyViewCreator() {
        return new NoContentState();
    }

    /**
     * A retry first switches back to the content view, then calls the onRetryClicked hook.
     */
    protected BaseStateProvider getFailedViewCreator() {
        return new RetryState(new RetryState.RetryListener() {
            @Override
            public void onRetry() {
                showNormalView();
                onRetryClicked();
            }
        });
    }

    /**
     * 如果传入的layoutId在inflate的时候有一个值，则返回这个值，没有值的话，可以传0.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * 使用 MultiStateViewHelper 的时候，需要传入要被替换的view的id,即更换的View的id。
     */
    protected int getReplaceableViewId() {
        return 0;
    }

    protected SwipeRefreshLayout getRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * With needTitleBar true, the shell is fragment_base_with_titlebar, and its title items come
     * from mTitleBarProvider, which exists only after onAttach. Either way the content layout is
     * attached into content_container, and the shell becomes mRootView.
     */
    protected View getRootView(LayoutInflater inflater, ViewGroup container, @LayoutRes int contentLayoutId) {
        View root;
        if (needTitleBar()) {
            root = inflater.inflate(R.layout.fragment_base_with_titlebar, container, false);
            ViewGroup titleBar = root.findViewById(R.id.frame_title_bar);
            getTitleBar(mTitleBarProvider);
            mTitleBarView = mTitleBarProvider.inflateItems(titleBar);
        } else {
            root = inflater.inflate(R.layout.fragment_base, container, false);
        }
        ViewGroup contentContainer = root.findViewById(R.id.content_container);
        inflater.inflate(contentLayoutId, contentContainer, true);
        mRootView = root;
        return root;
    }

    /**
     * Item 1 is set up as a back button. The click goes to the activity only while the fragment is
     * active, but the analytics tracking call runs on every click.
     */
    protected void getTitleBar(TitlebarBuilder provider) {
        provider.setDrawableRes(1, R.drawable.zw_icon_back);
        provider.setTextColorAttr(1, R.attr.text_color_1);
        provider.setBackgroundAttr(1, R.attr.press_selector);
        provider.setClickListener(1, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (isActive() && null != getActivity()) {
                    getActivity().onBackPressed();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /** getViewById under the name other screens use */
    public <T extends View> T findView(int id) {
        return getViewById(id);
    }

    /**
     * Returns null until mRootView is set by onCreateView or onViewCreated.
     */
    public <T extends View> T getViewById(int id) {
        if (null != mRootView) {
            return mRootView.findViewById(id);
        }
        return null;
    }

    public void hideProgress() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 将 getStatusBarViewId 指定的占位 view 高度设为状态栏高度，API 21 以下隐藏该 view
     */
    protected void hideStatusBar() {
        int statusBarViewId = getStatusBarViewId();
        if (statusBarViewId != 0) {
            View statusBar = getViewById(statusBarViewId);
            if (statusBar != null) {
                ViewGroup.LayoutParams params = statusBar.getLayoutParams();
                // Sizes the placeholder to the device's status bar height so content starts below
                // it.
                params.height = DeviceUiUtils.getStatusBarHeight((Context) getActivity());
                statusBar.setLayoutParams(params);
                // Below API 21 the placeholder is hidden, so it takes no space.
                statusBar.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 返回fragment的状态，如果已经添加到activity并且activity不是不存在就返回true
     */
    public boolean isActive() {
        return isAdded() && !ActivityUtils.isDestroyed(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs loadData after the activity exists. LazyLoadFragment adds its own lazy trigger on
        // top of this.
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分发给子 Fragment
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Every child gets the same result. Null entries are skipped, and an exception thrown by
        // one child is printed so the rest still receive it.
        for (Fragment f : fragments) {
            if (f == null) {
                continue;
            }
            try {
                f.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 当Fragment被加载到activity时执行，创建标题栏构建器并注册RxBus事件
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mTitleBarProvider = new TitlebarBuilder(context);
        // Subscribing here rather than with the view means theme events arrive for as long as the
        // fragment is attached, until onDetach unsubscribes.
        registerRxBusEvents();
    }

    /**
     * 当Fragment被创建时执行，进行一些初始化，与加载布局无关，可以去在里面绑定RxBus的事件，特殊参数的初始化等，Bundle相关也在这步获取
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefreshPage() {

    }

    /**
     * 这个地方主要是加载布局，获取root view，mRootView可以用来通过getViewById获取子控件用
     */
    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When getLayoutId is 0, this returns the stored mRootView, which is null on first
        // creation, so the fragment then has no view.
        return (getLayoutId() != 0) ? (mRootView = getRootView(inflater, container, getLayoutId())) : mRootView;
    }

    /**
     * 当根布局view销毁时执行，重置初始化标记
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag lets the next onViewCreated repeat the one-time setup for the new
        // view.
        isViewInitialized = false;
    }

    /**
     * 当Fragment被彻底移除时执行，也可以反注册RxBus注册的事件
     */
    @Override
    public void onDetach() {
        // Dismisses and drops the dialog and disposes the subscriptions before the fragment loses
        // its activity.
        dismissLargeProgress();
        this.mProgressDialog = null;
        unregisterRxBusEvents();
        super.onDetach();

    }

    /**
     * 切换主题时调用
     */
    @CallSuper
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        if (getActivity() == null) {
            return;
        }
        // Attributes are resolved against the activity's theme into the passed TypedValue, which
        // is reused for each lookup below.
        Resources.Theme targetTheme = getActivity().getTheme();
        if (mViewManager != null) {
            mViewManager.applyTheme(theme, targetTheme, typedValue);
        }
        if (needTitleBar()) {
            // Re-applies the title item styles, then recolours the bar background and its divider
            // line.
            mTitleBarProvider.bindItemStyles(mTitleBarView);
            View frameTitleBar = mRootView.findViewById(R.id.frame_title_bar);
            if (frameTitleBar != null) {
                targetTheme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
                frameTitleBar.setBackgroundResource(typedValue.resourceId);
                View line = frameTitleBar.findViewById(R.id.line);
                targetTheme.resolveAttribute(R.attr.listview_divider, typedValue, true);
                line.setBackgroundResource(typedValue.resourceId);
            }
        }
        // The instanceof test alone already excludes null. The layout's spinner and background are
        // refreshed only for the app's own refresh layout type.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout instanceof JSSwipeRefreshLayout) {
            ((JSSwipeRefreshLayout) mSwipeRefreshLayout).refreshTheme();
            targetTheme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            mSwipeRefreshLayout.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * 首次创建视图时初始化多状态视图、主题绑定，并调用 initView
     *
     * @param view               view
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the setup below run once per view lifetime. onDestroyView resets the flag.
        if (isViewInitialized) return;
        isViewInitialized = true;
        mRootView = view;
        // The parent is the container the view was attached to. Under a ViewPager no helper is
        // made here, and LazyLoadFragment builds one inside its own view instead.
        ViewGroup root = (ViewGroup) view.getParent();
        if (root instanceof ViewPager) {//使用了 ViewPager 就不需要使用 MultiStateView 了
        } else {
            // Uses getReplaceableViewId, which returns 0 by default, to pick the view that the
            // empty and error states replace.
            mMultiStateViewHelper = new MultiStateViewHelper(root, getReplaceableViewId(), getEmptyViewCreator(), getFailedViewCreator());
        }
        mViewManager = new ThemeDelegate(view);
        mViewBuilder = this.mViewManager.getBuilder();
        // Any Throwable from hideStatusBar or initView is posted to BusinessBus instead of being
        // rethrown. The fragment stays alive even if initView stopped partway.
        try {
            hideStatusBar();
            initView(view);
        } catch (Throwable e) {
            BusinessBus.post(null, "mainApps/mainApps/postException2Bugly", e);
        }
    }

    /**
     * 注册 RxBus 事件，订阅会在 unregisterRxBusEvents 时统一取消
     */
    protected <T> void registerRxBusEvent(Class<T> eventType, SafeConsumer<? super T> action) {
        // Each subscription goes into one CompositeDisposable, so a single clear disposes them
        // all.
        Disposable observable = EventBus.getInstance().subscribeByType(eventType, action);
        if (mObservables == null) {
            mObservables = new CompositeDisposable();
        }
        mObservables.add(observable);
    }

    /**
     * 注册主题切换事件，子类复写时需调用 super
     */
    @CallSuper
    protected void registerRxBusEvents() {
        registerRxBusEvent(ThemeChangeEvent2.class, new SafeConsumer<ThemeChangeEvent2>() {
            @Override
            public void consume(ThemeChangeEvent2 themeChangeEvent2) {
                // A fresh TypedValue is passed for each event.
                BaseJianShuFragment.this.onSwitchTheme(themeChangeEvent2.theme, new TypedValue());
            }
        });
    }

    public void setRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    public void showEmptyView() {
        if (mMultiStateViewHelper != null) {
            mMultiStateViewHelper.showEmptyState();
        }
    }

    public void showFailedView() {
        if (mMultiStateViewHelper != null) {
            mMultiStateViewHelper.showError();
        }
    }

    /**
     * 显示加载(大方框)进度条
     *
     */
    public void showLargeProgress() {
        this.showLargeProgress(false);
    }

    /** showFailedView under the name other screens use */
    public void showErrorView() {
        showFailedView();
    }

    /** showNormalView under the name other screens use */
    public void showContentView() {
        showNormalView();
    }

    public void showNormalView() {
        if (mMultiStateViewHelper != null) {
            mMultiStateViewHelper.showContent();
        }
    }

    /**
     * show小菊花（RefreshLayout上）
     */
    public void showProgress() {
        // Skips the call when the spinner is already showing.
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    protected void unregisterRxBusEvents() {
        if (mObservables == null) {
            return;
        }
        // Clearing disposes every subscription. Setting the field to null makes a later
        // registration create a new composite.
        mObservables.clear();
        mObservables = null;
    }

    /**
     * 显示加载(大方框)进度条
     */
    public void showLargeProgress(boolean cancelable) {
        // The dialog is created once with the first cancelable value. For example,
        // showLargeProgress(true) after showLargeProgress(false) reuses the non-cancelable dialog.
        if (isActive()) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getActivity(), cancelable, null);
            }
            mProgressDialog.show();
        }
    }

    /**
     * 子类在此初始化视图
     */
    protected void initView(View view) {

    }

    /**
     * 在 onActivityCreated 中调用，子类在此加载数据
     */
    protected void loadData() {

    }

    /**
     * Same bookkeeping as the typed overload, but it subscribes through subscribe2 without an
     * event class.
     */
    protected <T> void registerRxBusEvent(SafeConsumer<? super T> action) {
        Disposable observable = EventBus.getInstance()
                .subscribe2(action);
        if (mObservables == null) {
            mObservables = new CompositeDisposable();
        }
        mObservables.add(observable);
    }

    /**
     * 列表失败的时候重试
     */
    protected void onRetryClicked() {
    }

    /**
     * 是否需要titlebar这个view
     */
    protected boolean needTitleBar() {
        return false;
    }

    /**
     * 需要隐藏的statusbar布局id，返回值为0表示不隐藏
     */
    protected int getStatusBarViewId() {
        return 0;
    }

    /**
     * 返回按键的处理，默认返回false
     */
    public boolean onBackPressed() {
        return false;
    }
}
