/*
 * Provides the common base for the app's screens. It adds theme switching, event-bus
 * subscriptions, a floating audio window, progress indicators, a multi-state content overlay, a
 * left-edge swipe-to-close gesture and fragment helpers on top of the RxAppCompatActivity
 * lifecycle. onCreate applies the theme, and optionally a theme-aware inflater factory, before
 * super.onCreate. It then subscribes to theme, login and audio-window events and creates the audio
 * window; onDestroy releases these and notifies registered destroy listeners. setContentView or
 * setContentViewWithTitlebar must run before isActive, the popup progress window or the state
 * views can do anything, because those calls set the content root and build the
 * MultiStateViewHelper. A theme event flows through setTheme, then switchTheme, which repaints
 * bound views and state views, then either the auto-switching inflater or the onSwitchTheme hook.
 */
package com.sybevik.jianshu.common.base.activity;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.multistate.BaseStateProvider;
import com.sybevik.jianshu.common.multistate.MultiStateViewHelper;
import com.sybevik.jianshu.common.multistate.NoContentState;
import com.sybevik.jianshu.common.multistate.RetryState;
import com.sybevik.jianshu.common.base.fragment.TitlebarFragment;
import com.sybevik.jianshu.common.base.theme.ThemeBinding;
import com.sybevik.jianshu.common.base.theme.ThemeDelegate;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.base.theme2.ThemeLayoutInflater;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.rxjava.events.AudioWindowCloseEvent;
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent;
import com.sybevik.jianshu.common.rxjava.events.ThemeChangeEvent2;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.AnalysisTrace;
import com.sybevik.jianshu.common.util.AndoirdOAdapteUtil;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.view.GlobalAudioPlayWindow;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.common.widget.dialogs.ProgressDialog;
import com.sybevik.jianshu.common.widget.window.LargeProgressWindow;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.KeyboardUtil;

/**
 * Subclasses mostly change behaviour by overriding the boolean hooks such as isAutoSwitchTheme,
 * isSupportSwipeBack, isOverrideDefaultTransition and isNeedShowAudioPlayWindow, rather than the
 * lifecycle methods themselves.
 */
public abstract class BaseJianShuActivity extends RxAppCompatActivity {
    /**
     * Built from the runtime class name, so each subclass gets its own tag; onCreate records it
     * with AnalysisTrace.
     */
    public final String TAG = getClass().getName();

    /**
     * Static, so one TypedValue object is shared by every instance; switchTheme hands this same
     * object to ThemeDelegate.applyTheme and to onSwitchTheme.
     */
    public static final TypedValue mActivityGlobalTypedValue = new TypedValue();
    /**
     * Milliseconds from touch down within which a swipe must happen; both the move and the up
     * checks in dispatchTouchEvent compare event time minus down time against it.
     */
    private static final long SLIDE_BACK_TIME_DELAY = 350;
    /**
     * In pixels: horizontal travel at least this far can close the screen, and vertical drift this
     * far locks the swipe gesture out.
     */
    private static final int SLIDE_BACK_DISTANCE = DeviceUiUtils.dpToPx(100.0F);
    /**
     * In pixels: a touch down must land within this distance of the left screen edge for the swipe
     * to be tracked.
     */
    private static final int SLIDE_BACK_AREA_X = DeviceUiUtils.dpToPx(20.0F);
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MultiStateViewHelper mMultiStateViewHelper;
    private ViewGroup mContentRootView;
    private boolean isSlideBack = false;//是否是侧滑返回
    private boolean slideBackLock = false;//纵向移动过大时锁定侧滑
    private boolean slideInteruptEvent = false;//是否允许侧滑事件进行
    public TitlebarFragment titlebarFragment;
    private LargeProgressWindow mLargeProgressWindow;
    private ProgressDialog mLargeProgressDialog;
    private float startTouchX;
    private float startTouchY;
    protected ThemeBinding.Builder mViewBuilder;
    /**
     * Created only in setContentView(int); setContentViewWithTitlebar leaves it null, so
     * switchTheme then skips repainting bound views.
     */
    private ThemeDelegate mViewManager;
    /**
     * Created lazily on the first registration; onDestroy calls the listeners in insertion order
     * and then clears the list.
     */
    private List<ActivityDestroyListener> mDestroyListeners;
    private ThemeLayoutInflater themeInflaterFactory;
    /**
     * Holds every subscription made through registerRxBusEvent; it is null before the first
     * registration and again after unregisterRxBusEvents.
     */
    private CompositeDisposable mObservables;
    private ProgressHelper replaceView;//覆盖在内容上的重试或空白视图

    public interface ActivityDestroyListener {
        void onActivityDestroy();
    }

    /**
     * Stays null when isNeedShowAudioPlayWindow returns false at creation, which is why every use
     * checks for null.
     */
    private GlobalAudioPlayWindow globalAudioPlayWindow;

    /**
     * 窗口首次获得焦点时回调
     */
    protected void onFirstVisibleToUser() {
        String msg = TAG + ".onFirstVisibleToUser() ";
    }

    /**
     * Android O (API 26) 上修正透明或浮动窗口 Activity 的方向设置
     **/
    private void fixOrientationBugOnAndroidO() {
        // Only API 26 exactly is handled. On that release a translucent or floating activity gets
        // AndoirdOAdapteUtil.fixOrientation applied before super.onCreate, and the result is
        // logged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (AndoirdOAdapteUtil.Companion.isTranslucentOrFloating(this)) {
                boolean result = AndoirdOAdapteUtil.Companion.fixOrientation(this);
                Log.i("BaseActivity", "onCreate fixOrientation when Oreo, result = " + result);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The factory must be set before super.onCreate and before any layout is inflated, because
        // a LayoutInflater accepts a factory only once.
        if (isAutoSwitchTheme()) {
            themeInflaterFactory = new ThemeLayoutInflater(this);
            LayoutInflater mInflater = LayoutInflater.from(this);
            mInflater.setFactory2(themeInflaterFactory);
        }
        // The style is applied ahead of super.onCreate so the window and inflated views pick up
        // the day or night theme.
        setTheme(ThemeManager.getTheme());
        fixOrientationBugOnAndroidO();
        super.onCreate(savedInstanceState);
        // The hooks called from here, such as isNeedShowAudioPlayWindow, run during this call, so
        // they must not rely on fields the subclass sets later in its own onCreate.
        initData();
        AnalysisTrace.Companion.getInstance().addTrace(TAG);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_RUNNING_MODERATE is the lowest running-state level, so every level from it
        // upward clears the image disk cache, including the background and complete levels.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            /** 内存紧张时清理图片缓存 **/
            ImageLoader.clearDiskCache();
        }
    }

    protected boolean isNeedShowAudioPlayWindow() {
        return true;
    }

    protected boolean isNeedShowSplashAd() {
        return true;
    }

    @Override
    protected void onStart() {
        // The check runs before super.onStart; a subclass opts out of the splash ad by overriding
        // isNeedShowSplashAd.
        if (AppState.isBackground() && isNeedShowSplashAd()) {
            /** 打开闪屏广告 **/
            BusinessBus.post(this, "mainApps/startSplashAd");
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The window is shown with true on resume and hidden on pause, which ties it to this
        // screen being in the foreground; creation and openGlobalAudioPlayWindow use show(false)
        // instead.
        if (globalAudioPlayWindow != null) {
            globalAudioPlayWindow.show(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (globalAudioPlayWindow != null) {
            globalAudioPlayWindow.hide();
        }
    }

    /**
     * 获取资源id或许可以替换的view
     * @return id
     */
    protected int getReplaceableViewId() {
        // Passed to MultiStateViewHelper by both setContentView variants; the default is zero.
        return 0;
    }

    protected void initView() {

    }

    /**
     * An override must call super, or theme, login and audio-window events stop reaching this
     * screen; every subscription made here is disposed in onDestroy.
     */
    @CallSuper
    protected void registerRxBusEvents() {
        registerRxBusEvent(ThemeChangeEvent2.class, new SafeConsumer<ThemeChangeEvent2>() {
            @Override
            public void consume(ThemeChangeEvent2 themeChangeEvent) {
                // The resource theme is set before switchTheme runs because switchTheme reads the
                // new theme back through getTheme().
                setTheme(themeChangeEvent.theme);
                fixOrientationBugOnAndroidO();
                switchTheme(themeChangeEvent.theme);
            }
        });
        registerRxBusEvent(LoginStatusEvent.class, new SafeConsumer<LoginStatusEvent>() {
            @Override
            public void consume(LoginStatusEvent loginStatusEvent) {
                // Null events are dropped, so onLoginStatusChange always receives a value.
                if (loginStatusEvent != null) {
                    onLoginStatusChange(loginStatusEvent);
                }
            }
        });
        registerRxBusEvent(AudioWindowCloseEvent.class, new SafeConsumer<AudioWindowCloseEvent>() {
            @Override
            public void consume(AudioWindowCloseEvent audioWindowCloseEvent) {
                closeGlobalAudioPlayWindow();
            }
        });
    }

    /**
     * 登录状态变化的时候会触发，默认无事可做，子类需要在登录状态变化的时候做些事情要重写这个方法
     *
     * @param event
     */
    protected void onLoginStatusChange(LoginStatusEvent event) {

    }

    private void initData() {
        registerRxBusEvents();
        initAudioPlayWindow();
    }

    private void initAudioPlayWindow() {
        if (!isNeedShowAudioPlayWindow()) {
            return;
        }
        globalAudioPlayWindow = new GlobalAudioPlayWindow(this);
        globalAudioPlayWindow.show(false);
    }

    protected void unregisterRxBusEvents() {
        // clear disposes every subscription. The field is then nulled so a later
        // registerRxBusEvent starts a fresh container.
        if (mObservables == null) return;
        mObservables.clear();
        mObservables = null;
    }

    /**
     * Callers need not dispose the subscription themselves, because it is added to the shared
     * container that onDestroy clears.
     */
    public <T> void registerRxBusEvent(Class<T> clazz, SafeConsumer<? super T> onNext) {
        Disposable observable = EventBus.getInstance().subscribeByType(clazz, onNext);
        if (mObservables == null) {
            mObservables = new CompositeDisposable();
        }
        mObservables.add(observable);
    }

    public void addOnActivityDestroyListener(ActivityDestroyListener listener) {
        if (mDestroyListeners == null) {
            mDestroyListeners = new ArrayList<>();
        }
        mDestroyListeners.add(listener);
    }

    @Override
    protected void onDestroy() {
        // Progress UI is dismissed first so no dialog or popup outlives the screen. Destroy
        // listeners run last, just before super.onDestroy.
        dismissLargeProgress();
        dismissLargePopupWindow();
        unregisterRxBusEvents();
        mLargeProgressDialog = null;
        if (isAutoSwitchTheme() && themeInflaterFactory != null) {
            themeInflaterFactory.release();
        }
        if (globalAudioPlayWindow != null) {
            globalAudioPlayWindow.destroy();
        }
        if (mDestroyListeners != null && !mDestroyListeners.isEmpty()) {
            // The index loop rereads size on each pass, so a listener that registers another
            // listener during its callback gets that one called too.
            for (int i = 0; i < mDestroyListeners.size(); i++) {
                mDestroyListeners.get(i).onActivityDestroy();
            }
            mDestroyListeners.clear();
        }
        super.onDestroy();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * The cast is unchecked, so a wrong expected type fails with ClassCastException where the
     * result is assigned, not here.
     */
    public <T> T getViewById(int id) {
        return (T) findViewById(id);
    }

    public void onMyClick(View v) {
    }


    /**
     * The order matters: the layout is inflated before the content root is looked up, the state
     * helper then wraps that root, and initToolbar needs the toolbar to be inflated already.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        mContentRootView = getViewById(android.R.id.content);
        int replaceableViewId = getReplaceableViewId();
        mMultiStateViewHelper = new MultiStateViewHelper(mContentRootView, replaceableViewId, getEmptyViewCreator(), getFailedViewCreator());
        initToolbar();
        mViewManager = new ThemeDelegate(mContentRootView);
        // mViewBuilder is exposed to subclasses through getViewBuilder for binding views to theme
        // attributes.
        mViewBuilder = mViewManager.getBuilder();
    }

    protected BaseStateProvider getEmptyViewCreator() {
        return new NoContentState();
    }

    protected BaseStateProvider getFailedViewCreator() {
        return new RetryState(new RetryState.RetryListener() {
            @Override
            public void onRetry() {
                /** 点击重试时先恢复正常视图，再回调重试 **/
                showNormalView();
                onRetryClicked();
            }
        });
    }

    protected void onRetryClicked() {

    }

    /**
     * 显示圆圈形式的进度对话框。中央有圆圈转动
     *
     * @return progressDialog
     */
    public Dialog showLargeProgress() {
        return showLargeProgress(false);
    }

    /**
     * 显示圆圈形式的进度对话框。中央有圆圈转动
     *
     * @param isCancelable 是否可以被用户点击关闭
     * @return progressDialog
     */
    public Dialog showLargeProgress(boolean isCancelable) {
        // When the screen is not active nothing is shown, and the return is null on a first call
        // or the earlier dialog otherwise. isCancelable only takes effect when the dialog is first
        // built, because later calls reuse it.
        if (isActive()) {
            if (mLargeProgressDialog == null) {
                mLargeProgressDialog = new ProgressDialog(this, isCancelable, null);
            }
            mLargeProgressDialog.show();
        }
        return mLargeProgressDialog;
    }

    public void dismissLargeProgress() {
        if (mLargeProgressDialog != null) {
            mLargeProgressDialog.dismiss();
        }
    }

    public void showLargePopupWindow() {
        // The window is built only while the screen is active, but a window built earlier is shown
        // again regardless. Before setContentView the root is null and isActive is false, so
        // nothing is built.
        if (isActive() && mLargeProgressWindow == null) {
            mLargeProgressWindow = new LargeProgressWindow(this);
        }
        if (mLargeProgressWindow != null) {
            mLargeProgressWindow.showWindow(mContentRootView);
        }
    }

    public void dismissLargePopupWindow() {
        if (mLargeProgressWindow != null) {
            mLargeProgressWindow.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is overridden after finish so that it applies to the closing
        // transition.
        overridePendingTransitionExit();
    }

    @Override
    public void onBackPressed() {
        // Any throwable from the default back handling falls back to finish, and the error is
        // posted on BusinessBus with a null context.
        try {
            super.onBackPressed();
            overridePendingTransitionExit();
        } catch (Throwable ex) {
            finish();
            BusinessBus.post(null, "mainApps/postException2Bugly", ex);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Both start methods override the enter animation right after launching, so every screen
        // opened from here slides in from the right.
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransitionEnter();
    }

    private void overridePendingTransitionEnter() {
        if (isOverrideDefaultTransition()) {
            overridePendingTransition(R.anim.swipeback_slide_right_in, R.anim.swipeback_slide_left_out);
        }
    }

    protected void overridePendingTransitionExit() {
        if (isOverrideDefaultTransition()) {
            overridePendingTransition(R.anim.swipeback_slide_left_in, R.anim.swipeback_slide_right_out);
        }
    }

    /**
     * Returning false keeps the system transitions for starting, finishing, back and the toolbar
     * home button.
     */
    protected boolean isOverrideDefaultTransition() {
        return true;
    }

    public ThemeBinding.Builder getViewBuilder() {
        return mViewBuilder;
    }

    @CallSuper
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue resValue) {
        switchViewTheme(theme);
    }

    protected void setTheme(ThemeManager.THEME theme) {
        // Any theme other than NIGHT, including null, gets the day style. On API 23 and above the
        // day branch also sets the status-bar light mode to false before setStatusBarForTheme
        // runs.
        if (ThemeManager.THEME.NIGHT.equals(theme)) {
            this.setTheme(R.style.theme_night);
        } else {
            this.setTheme(R.style.theme_day);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isStatusBarSwitchTheme()) {
                DeviceUiUtils.setStatusBarLightMode(this, false);
            }
        }
        if (isStatusBarSwitchTheme()) {
            DeviceUiUtils.setStatusBarForTheme(this, theme);
        }
    }

    protected boolean isStatusBarSwitchTheme() {
        return true;
    }

    /**
     * Bound views and state views are repainted first. The auto path then re-themes views tracked
     * by the inflater factory and repaints the title bar and audio window directly. The manual
     * path leaves that work to onSwitchTheme, whose default does the same title-bar and audio
     * repaint.
     */
    public void switchTheme(ThemeManager.THEME theme) {
        if (mViewManager != null) {
            mViewManager.applyTheme(theme, this.getTheme(), mActivityGlobalTypedValue);
        }
        if (mMultiStateViewHelper != null) {
            mMultiStateViewHelper.applyTheme();
        }
        if (isAutoSwitchTheme()) {
            if (themeInflaterFactory != null) {
                themeInflaterFactory.applyTheme();
            }
            switchViewTheme(theme);
        } else {
            onSwitchTheme(theme, mActivityGlobalTypedValue);
        }
    }

    /**
     * Shared by both theme-switch paths; each target is skipped when it does not exist on this
     * screen.
     */
    private void switchViewTheme(ThemeManager.THEME theme) {
        if (titlebarFragment != null) {
            titlebarFragment.applyTheme(theme);
        }
        if (globalAudioPlayWindow != null) {
            globalAudioPlayWindow.switchTheme();
        }
    }

    /**
     * Read in onCreate to install the inflater factory, and again in switchTheme and onDestroy.
     */
    protected boolean isAutoSwitchTheme() {
        return false;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public void showSwipeRefreshLayout() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    public void hideSwipeRefreshLayout() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Puts the helper into its loading state; the empty state with a message is reached through
     * showCustomDisplayView.
     */
    public void showEmptyView() {
        if (mMultiStateViewHelper != null) {
            mMultiStateViewHelper.showLoading();
        }
    }

    /**
     * All four state methods do nothing until a content view has been set, because the helper is
     * built there.
     */
    public void showNormalView() {
        if (mMultiStateViewHelper != null) {
            mMultiStateViewHelper.showContent();
        }
    }

    public void showFailedView() {
        if (mMultiStateViewHelper != null) {
            mMultiStateViewHelper.showError();
        }
    }

    public void showCustomDisplayView(String text) {
        if (mMultiStateViewHelper != null) {
            mMultiStateViewHelper.showEmpty(text);
        }
    }

    /**
     * Only layouts containing a view with id toolbar get an action bar. Its elevation is flattened
     * and its built-in title is turned off.
     */
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(0);
                if (showNavigationIcon()) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Read only inside initToolbar, so changing the answer after setContentView has no effect.
     */
    protected boolean showNavigationIcon() {
        return true;
    }

    @Deprecated
    public void coverWithRetryView() {
        coverWithRetryView(android.R.id.content);
    }

    /**
     * Inflates a fresh retry layout on each call and passes it to ProgressHelper to cover the view
     * with the given id. Unlike the RetryState path, the button does not restore the content
     * first; removeRetryView does that.
     */
    @Deprecated
    public void coverWithRetryView(int viewId) {
        if (replaceView == null) {
            replaceView = new ProgressHelper();
        }
        ViewGroup parent = (ViewGroup) this.getWindow().findViewById(viewId);
        View mView = LayoutInflater.from(this).inflate(R.layout.layout_retry, null);
        Button btnRetry = mView.findViewById(R.id.btn_retry);
        if (btnRetry != null) {
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onRetryClicked();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        replaceView.coverWithView(parent, mView, this);
    }

    @Deprecated
    public void coverWithBlankView() {
        int resId = R.drawable.ic_no_content;
        int textId = R.string.no_content;
        if (replaceView == null) {
            replaceView = new ProgressHelper();
        }
        ViewGroup parent = (ViewGroup) this.getWindow().findViewById(android.R.id.content);
        replaceView.coverWithBlank(parent, resId, textId, this);
    }

    @Deprecated
    public void removeRetryView() {
        if (replaceView == null) {
            return;
        }
        // restore undoes the cover, and dropping the helper lets the next cover call create a new
        // one.
        replaceView.restore();
        replaceView = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each result to every fragment the support manager reports, in addition to the
        // framework's own dispatch; null entries are skipped.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList == null) {
            return;
        }
        for (Fragment mFragment : fragmentList) {
            if (mFragment == null) {
                continue;
            }
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isActive() {
        // True only when ActivityUtils does not report the activity invalid, a content view has
        // been set, and its root is attached to a window. For example, a call before
        // setContentView returns false because the root is still null.
        return !(ActivityUtils.isActivityInvalid(this) || mContentRootView == null || !ViewCompat.isAttachedToWindow(mContentRootView));
    }

    public void setTitlebarTitle(String title) {
        if (titlebarFragment != null) {
            titlebarFragment.setTitle(title);
        }
    }

    public void setTitlebarTitle(int titleResId) {
        if (titlebarFragment != null) {
            titlebarFragment.setTitleRes(titleResId);
        }
    }

    /**
     * Requires titlebarFragment to be non-null; it copies the activity label onto the title bar
     * only when that label is non-empty.
     */
    private void initTitleFragment() {
        CharSequence title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            titlebarFragment.setTitleText(title);
        }
    }

    protected boolean isSupportSwipeBack() {
        return true;
    }

    public void slideOut() {
        KeyboardUtil.hideKeyboard(this);
        finish();
    }

    public ViewGroup getRootView() {
        return (ViewGroup) this.getWindow().findViewById(android.R.id.content);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initToolbar is handled as back, so it gets the same exit
        // animation and error fallback. Both branches report the item to the analytics helper
        // before returning.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this,item);
        return result;
    }

    /**
     * The layout must contain toolbar_add, because the view is used without a null check; colorRes
     * is resolved through getResources().getColor.
     */
    public void setRightBtn(String text, int colorRes, View.OnClickListener listener) {
        TextView tv = (TextView) findViewById(R.id.toolbar_add);
        tv.setText(text);
        tv.setTextColor(getResources().getColor(colorRes));
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(listener);
    }

    public void setToolbarTitle(int titleId) {
        TextView titleTv = (TextView) findViewById(R.id.toolbar_tv);
        if (titleTv != null) {
            titleTv.setText(titleId);
        }
    }

    public void setToolbarTitle(String titleTv) {
        TextView title = (TextView) findViewById(R.id.toolbar_tv);
        if (title != null) {
            title.setText(titleTv);
        }
    }

    /**
     * Tracks a left-edge swipe alongside normal dispatch. For example, at density 3 the edge strip
     * is 60px and the distance is 300px. A down at x 30, a move past x 330 and an up at x 350
     * within 200 ms, with 40px vertical drift, closes the screen. The same gesture lifted after
     * 400 ms does not.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSupportSwipeBack() && ev != null) {
            int action = MotionEventCompat.getActionMasked(ev);
            boolean needClose = false;
            float x = ev.getRawX();
            float y = ev.getRawY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isSlideBack = false;
                    slideBackLock = false;
                    startTouchX = x;
                    startTouchY = y;
                    slideInteruptEvent = ev.getRawX() <= SLIDE_BACK_AREA_X;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(y - startTouchY) >= SLIDE_BACK_DISTANCE) {
                        slideBackLock = true;
                    }
                    // isSlideBack is set on a qualifying move. The up check repeats the distance
                    // and time tests, so a swipe that drifts back left or lingers before lifting
                    // does not close the screen.
                    if (slideInteruptEvent && !slideBackLock && x - startTouchX >= SLIDE_BACK_DISTANCE) {
                        if (ev.getEventTime() - ev.getDownTime() < SLIDE_BACK_TIME_DELAY) {
                            isSlideBack = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isSlideBack && x - startTouchX >= SLIDE_BACK_DISTANCE) {
                        if (ev.getEventTime() - ev.getDownTime() < SLIDE_BACK_TIME_DELAY) {
                            needClose = true;
                        }
                    }
                    if (needClose) {
                        slideOut();
                    }
                    break;
            }
        }
        boolean result = false;
        try {
            // An exception from normal dispatch is printed and treated as not handled, so the
            // method still returns a result.
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Once a swipe-back has started from the edge, every later event up to the next down is
        // reported as consumed, whatever the views returned.
        if (isSlideBack && slideInteruptEvent) {
            return true;
        }

        if (result) {
            return true;
        }

        return false;
    }

    private boolean mIsFirstWindowFocusChange = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The flag makes onFirstVisibleToUser fire only on the first focus gain; later focus
        // changes are ignored.
        if (hasFocus && mIsFirstWindowFocusChange) {
            mIsFirstWindowFocusChange = false;
            onFirstVisibleToUser();
        }
    }

    @UiThread
    public void openGlobalAudioPlayWindow() {
        // The open flag lives on the companion, so it is shared across screens, while show and
        // hide act only on this screen's window.
        GlobalAudioPlayWindow.Companion.setOpen(true);
        if (globalAudioPlayWindow != null) {
            globalAudioPlayWindow.show(false);
        }
    }

    @UiThread
    public void closeGlobalAudioPlayWindow() {
        GlobalAudioPlayWindow.Companion.setOpen(false);
        if (globalAudioPlayWindow != null) {
            globalAudioPlayWindow.hide();
        }
    }

    /**
     * Unlike setContentView(int), this path does not call initToolbar or create ThemeDelegate; it
     * only sets the root and the state helper.
     */
    public void setContentViewWithTitlebar(int layoutId) {
        ViewGroup view = getRootViewAppendTitleBar(layoutId);
        super.setContentView(view);
        mContentRootView = (ViewGroup) findViewById(android.R.id.content);
        int replaceableViewId = getReplaceableViewId();
        mMultiStateViewHelper = new MultiStateViewHelper(mContentRootView, replaceableViewId, getEmptyViewCreator(), getFailedViewCreator());
    }

    public ViewGroup getRootViewAppendTitleBar(int layoutId) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        ViewGroup overView = (ViewGroup) mInflater.inflate(R.layout.activity_base_with_titlebar, null, false);
        // The content is inflated with the overlay as parent but not attached. It is then added to
        // frame_root_content with match-parent params, which replace its own.
        final View contentView = mInflater.inflate(layoutId, overView, false);//只有加入的才会LayoutParams不为空
        FrameLayout contentLayout = (FrameLayout) overView.findViewById(R.id.frame_root_content);
        contentLayout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Looked up before the overlay becomes the content view; initTitleFragment then
        // dereferences it.
        titlebarFragment = (TitlebarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_base_titlebar);
        initTitleFragment();
        return overView;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Matches the onCreate workaround: on API 26 a translucent or floating activity ignores
        // orientation requests and only logs them.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (AndoirdOAdapteUtil.Companion.isTranslucentOrFloating(this)) {
                Log.i("BaseJianshuActivity", "avoid calling setRequestedOrientation when Oreo.");
                return;
            }
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    protected void addFragment(@IdRes int containerViewId, @NonNull Fragment fragment, @NonNull String fragmentTag) {
        // Kept off the back stack, so back does not undo this add; commit throws if state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().add(containerViewId, fragment, fragmentTag).disallowAddToBackStack().commit();
    }

    public void addFragment(int contentFrameId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(contentFrameId, fragment).commit();
    }

    public void showFragment(int contentFrameId, Fragment fragment) {
        showFragment(contentFrameId, fragment, false);
    }

    /**
     * Shows an already added fragment or adds it to the container. Other fragments in that
     * container are left visible.
     */
    public void showFragment(int contentFrameId, Fragment fragment, boolean withAnimation) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (withAnimation) {
            ft.setCustomAnimations(R.anim.swipeback_slide_right_in, R.anim.swipeback_slide_left_out);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(contentFrameId, fragment);
        }
        ft.commit();
    }

    /**
     * Showing the target and hiding curFragment happen in one transaction. commitAllowingStateLoss
     * and the catch let it run after state is saved, at the cost of the change possibly not
     * surviving a restore.
     */
    public void showFragment(int contentFrameId, Fragment fragment, Fragment curFragment) {
        if (fragment == null) {
            return;
        }
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (fragment.isAdded()) {
                ft.show(fragment);
            } else {
                ft.add(contentFrameId, fragment);
            }
            if (curFragment != null && curFragment.isAdded()) {
                ft.hide(curFragment);
            }
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceFragment(int contentFrameId, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes the fragments already in the container before adding this one.
        ft.replace(contentFrameId, fragment);
        ft.commit();
    }

    public void removeFragment(Fragment fragment, boolean withAnimation) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (withAnimation) {
            ft.setCustomAnimations(R.anim.swipeback_slide_left_in, R.anim.swipeback_slide_right_out);
        }
        // A fragment that is already being removed is not removed again, but the transaction is
        // still committed.
        if (!fragment.isRemoving()) {
            ft.remove(fragment);
        }
        ft.commit();
    }


}
