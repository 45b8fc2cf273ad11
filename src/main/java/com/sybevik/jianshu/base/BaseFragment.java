/*
 * Base for the app's fragments. It builds a root layout, with a title bar when needTitleBar says
 * so, whose content container holds the subclass's normal view. Empty and request-failed views are
 * added there lazily, and a sibling-view helper switches between them. The root is inflated once
 * and reused when the view is created again, and initView runs once. startLoadData is triggered
 * from onActivityCreated or setUserVisibleHint, once the view is initialized and the fragment is
 * visible, and not again unless a subclass clears isDataLoaded. A theme event subscription opened
 * in onAttach and closed in onDetach restyles the refresh view, placeholders, title bar and child
 * BaseFragments.
 */
package com.sybevik.jianshu.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.base.widgets.EmptyViewProvider;
import com.sybevik.jianshu.base.widgets.RequestFailedViewHelper;
import com.sybevik.jianshu.common.base.fragment.titlebar.TitleBarProvider;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.event.model.ThemeSwitchEvent;
import com.sybevik.jianshu.common.util.SiblingViewHelper;
import com.sybevik.jianshu.common.view.ViewReplacer;
import com.sybevik.jianshu.common.widget.text.TextLinkMovement;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.sybevik.jianshu.common.widget.refreshview.RefreshView;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendSubscribeActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.util.List;

import jianshu.foundation.rxbus.BusEventCallback;
import jianshu.foundation.rxbus.EventBus;
import jianshu.foundation.util.Logger;

/**
 * Describe  : Fragment基类，新建的Fragment需要继承该类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * This is computed from the runtime class, so each subclass logs under its own simple name.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach. The cover views and the recommend-subscribe launch
     * inflate or start from it, so they need the fragment attached.
     */
    private Activity mActivity;
    /**
     * Created in getRootView, so the show methods below need the view to have been created first.
     */
    private SiblingViewHelper mSiblingViewHelper;
    /**
     * Supplied by subclasses through setRefreshView; while it is null, the progress, enable and
     * listener methods do nothing.
     */
    private JSSwipeRefreshLayout mRefreshView;
    /**
     * 默认的Empty页面View
     */
    private View mDefaultViewOfEmpty;
    /**
     * 默认的请求失败页面View
     */
    private View mDefaultViewOfRequestFailed;
    private EmptyViewProvider mEmptyViewProvider;
    private Disposable mSubscriptionTheme;
    /**
     * Defaults to true, so a fragment that never receives a visibility hint, such as one outside a
     * pager, still loads from onActivityCreated.
     */
    private boolean isUserVisible = true;
    /**
     * Set after the first initView and never reset, so a re-created view does not run initView
     * again.
     */
    private boolean isViewInit = false;
    /**
     * Set before startLoadData runs. A subclass that clears it lets the next visibility hint or
     * onActivityCreated load again.
     */
    protected boolean isDataLoaded = false;
    /**
     * Once true, getRootView returns the cached mRootView, so the same view tree and the same
     * helper are reused across view re-creation.
     */
    private boolean hasInflatedView = false;
    /**
     * Created on the first cover call and reused by later ones.
     */
    private ViewReplacer replaceView;
    private View mTitleBarView;
    private TitleBarProvider mTitleBarProvider;
    private View mRootView;
    private View mNormalView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host Context to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        mEmptyViewProvider = new EmptyViewProvider(context);
        mTitleBarProvider = new TitleBarProvider(context);
        // The subscription is kept so that onDetach can unsubscribe it. Each attach creates a new
        // subscription and new providers.
        mSubscriptionTheme = EventBus.getInstance().subscribe(ThemeSwitchEvent.class, new BusEventCallback<ThemeSwitchEvent>() {
            @Override
            public void onEvent(ThemeSwitchEvent event) {
                onSwitchTheme(event.theme);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().unsubscribe(mSubscriptionTheme);
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id comes from getLayoutId, so subclasses relying on this method must override
        // it.
        return getRootView(inflater, container, getLayoutId());
    }

    /**
     * 子类在这里返回Fragment的Layout布局文件
     */
    protected int getLayoutId() {
        // Inflating resource id 0 throws Resources.NotFoundException, so this default only works
        // for subclasses that supply their own root through onCreateView.
        return 0;
    }

    public View getRootView(LayoutInflater inflater, ViewGroup container, @LayoutRes final int normalViewResId) {
        View root;
        if (!hasInflatedView) {
            View tmpRoot;
            if (needTitleBar()) {
                tmpRoot = inflater.inflate(R.layout.fragment_base_with_titlebar, container, false);
                ViewGroup titleBarContainer = (ViewGroup) tmpRoot.findViewById(R.id.frame_title_bar);
                // The subclass configures the provider before createView builds the bar from it.
                getTitleBar(mTitleBarProvider);
                mTitleBarView = mTitleBarProvider.createView(titleBarContainer);
            } else {
                tmpRoot = inflater.inflate(R.layout.fragment_base, container, false);
            }
            ViewGroup contentContainer = (ViewGroup) tmpRoot.findViewById(R.id.content_container);
            // The helper wraps the content container, and the normal view is the first view added
            // to it.
            mSiblingViewHelper = new SiblingViewHelper(contentContainer);
            {//setup normal view
                // Inflating with the container as parent but without attaching keeps the
                // container's layout params; the helper does the adding.
                mNormalView = inflater.inflate(normalViewResId, contentContainer, false);
                mSiblingViewHelper.addView(mNormalView);
            }

            mRootView = root = tmpRoot;
            hasInflatedView = true;
        } else {
            root = mRootView;
        }
        return root;
    }

    /**
     * 是否需要标题栏
     */
    protected boolean needTitleBar() {
        return false;
    }

    protected void getTitleBar(TitleBarProvider titleBar) {
        // Slot 1 is the default back button: an icon, a text color, a press background and a click
        // listener. Subclasses override this to change the bar and can call super to keep the back
        // button.
        titleBar.setIcon(1, R.drawable.zw_icon_back);
        titleBar.setTextColorAttr(1, R.attr.text_color_1);
        titleBar.setBackgroundAttr(1, R.attr.press_selector);
        titleBar.setOnClickListener(1, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // After detach getActivity returns null, so the back press is skipped rather than
                // throwing.
                if (isActive()) {
                    getActivity().onBackPressed();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setRefreshView(JSSwipeRefreshLayout refreshView) {
        this.mRefreshView = refreshView;
    }

    public RefreshView getRefreshView() {
        return mRefreshView;
    }

    /**
     * 初始化View
     *
     * @deprecated  @see #initView(View rootView)
     */
    @Deprecated
    protected void initView() {

    }

    /**
     * @see BaseFragment#initView(View)
     */
    protected void initView(View rootView) {
        // Forwards to the deprecated no-argument initView, so subclasses that override only the
        // old method are still set up from onViewCreated.
        initView();
    }

    /**
     * @param vp 用于构建Empty页面的工具
     * @return 空页面View
     */
    protected View getEmptyView(EmptyViewProvider vp) {
        return vp.createView();
    }

    /**
     * 显示空页面View
     */
    public void showViewOfEmptyContent() {
        // The first call builds the view through the overridable getEmptyView and adds it to the
        // helper; later calls only show the cached view.
        if (mDefaultViewOfEmpty == null) {
            mDefaultViewOfEmpty = getEmptyView(mEmptyViewProvider);
            // 更新内容
            mSiblingViewHelper.addView(mDefaultViewOfEmpty);
        }
        // 更新内容
        mSiblingViewHelper.showView(mDefaultViewOfEmpty);
    }

    /**
     * 显示请求失败页面View，作用等同于History页面
     */
    public void showViewOfRequestFailed(View.OnClickListener listener) {
        // The first call creates the view with the listener; later calls only swap in the new
        // retry listener on the existing view.
        if (mDefaultViewOfRequestFailed == null) {
            // 请求失败页面对象
            mDefaultViewOfRequestFailed = RequestFailedViewHelper.create(getContext(), listener);
            // 更新内容
            mSiblingViewHelper.addView(mDefaultViewOfRequestFailed);
        } else {
            // 设置点击监听
            RequestFailedViewHelper.setRetryListener(mDefaultViewOfRequestFailed, listener);
        }
        // 显示请求失败页面
        mSiblingViewHelper.showView(mDefaultViewOfRequestFailed);
    }

    /**
     * 显示当前Fragment的View
     */
    public void showViewOfNormal() {
        // Does nothing before the view is inflated or when the normal view is already the current
        // one.
        if (mNormalView != null && mSiblingViewHelper.getCurrentView() != mNormalView) {
            mSiblingViewHelper.showView(mNormalView);
        }
    }

    /**
     * 关注页面第一次进入却没有关注用户
     */
    public void coverWithNoHistory() {
        if (replaceView == null) {
            replaceView = new ViewReplacer();
        }
        // A new cover view is inflated on every call and placed over mNormalView through the
        // shared ViewReplacer.
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        // A null parent means the root element's layout_ attributes from the XML are not applied.
        View coverView = layoutInflater.inflate(R.layout.layout_default_history, null);
        TextView tvFind = (TextView) coverView.findViewById(R.id.tv_find);
        // A transparent highlight keeps a tap on the link from tinting its background.
        tvFind.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvFind.setText(getClickableSpan());
        tvFind.setMovementMethod(TextLinkMovement.getInstance());
        replaceView.replace(mNormalView, coverView, mActivity);
    }

    @Deprecated
    public void coverWithBlankView() {
        if (replaceView == null) {
            replaceView = new ViewReplacer();
        }
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View coverView = layoutInflater.inflate(R.layout.no_content, null);
        replaceView.replace(mNormalView, coverView, mActivity);
    }

    /**
     * 找一找被点的点
     */
    private SpannableString getClickableSpan() {
        String str = getString(R.string.layout_default_history);
        // Both spans cover indices 2 to 4 (end 5 is exclusive). setSpan throws
        // IndexOutOfBoundsException if the string resource is shorter than 5 characters.
        SpannableString spanStr = new SpannableString(str);
        //设置文字的单击事件
        spanStr.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                RecommendSubscribeActivity.launch(mActivity);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link color is set both here and by the ForegroundColorSpan below, and the
                // underline is turned off.
                ds.setColor(getResources().getColor(R.color.curious_blue));
                ds.setUnderlineText(false);
            }
        }, 2, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置文字的前景色
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.curious_blue)), 2, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When a refresh was already running, stopping and starting it again re-applies the
        // refreshing state to the view just created.
        if (mRefreshView != null && mRefreshView.isRefreshing()) {
            mRefreshView.stopRefreshing();
            mRefreshView.startRefreshing();
        }

        // initView receives the cached root rather than the view argument; the two are the same
        // object because getRootView reuses it.
        if (!isViewInit) {
            initView(mRootView);
            isViewInit = true;
            if (Logger.isDebug())
                Logger.debug(TAG, "has initView");
        }
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (Logger.isDebug())
            Logger.debug(TAG, this + "setUserVisibleHint(" + isVisibleToUser + ")");

        // The hint is stored before trying to load, so a hint that arrives before the view exists
        // is acted on later in onActivityCreated.
        isUserVisible = isVisibleToUser;
        tryToLoadData();
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Called at most once per isDataLoaded reset, from tryToLoadData.
     */
    abstract protected void startLoadData();

    private void tryToLoadData() {
        // In a pager, a page hinted invisible before its view exists is skipped both at the hint
        // and in onActivityCreated. When it is later hinted visible, all three conditions hold and
        // it loads once.
        if (isUserVisible && !isDataLoaded && isViewInit) {
            isDataLoaded = true;
            startLoadData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Logger.isDebug())
            Logger.debug(TAG, this + "onActivityCreated()");
        tryToLoadData();
    }

    public void showProgress() {
        if (mRefreshView != null)
            mRefreshView.startRefreshing();
    }

    public void hideProgress() {
        if (mRefreshView != null)
            mRefreshView.stopRefreshing();
    }

    public void setRefreshEnable(boolean enabled) {
        if (mRefreshView != null)
            mRefreshView.setEnabled(enabled);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        if (mRefreshView != null)
            mRefreshView.setOnRefreshListener(listener);
    }

    public void onSwitchTheme(ThemeManager.THEME themeEnum) {
        // Skipped while detached, because getContext and the child fragment manager are needed
        // below.
        if (isActive()) {
            if (mRefreshView != null)
                mRefreshView.applyTheme();
            if (mDefaultViewOfEmpty != null)
                mEmptyViewProvider.applyTheme(mDefaultViewOfEmpty);

            // One TypedValue is reused for every attribute resolved below, each resolve
            // overwriting the last.
            Resources.Theme theme = getContext().getTheme();
            TypedValue typedValue = new TypedValue();
            // The title bar is restyled only when this fragment uses one, matching how getRootView
            // built the layout.
            if (needTitleBar()) {
                mTitleBarProvider.applyTheme(mTitleBarView);
                View titleBarContainer = mRootView.findViewById(R.id.frame_title_bar);
                if (titleBarContainer != null) {
                    theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
                    titleBarContainer.setBackgroundResource(typedValue.resourceId);
                    View bottomLine = titleBarContainer.findViewById(R.id.line);
                    theme.resolveAttribute(R.attr.listview_divider, typedValue, true);
                    bottomLine.setBackgroundResource(typedValue.resourceId);
                }
            }

            // 递归通知子Fragment切换主题
            List<Fragment> list = getChildFragmentManager().getFragments();
            // Each child that is a BaseFragment gets the same theme, so nested fragments are
            // restyled recursively.
            if (list != null) {
                for (Fragment item : list) {
                    if (item != null && (item instanceof BaseFragment)) {
                        ((BaseFragment) item).onSwitchTheme(themeEnum);
                    }
                }
            }

            // The request-failed view exists only after showViewOfRequestFailed was first called;
            // before that there is nothing to restyle.
            if (mDefaultViewOfRequestFailed != null) {
                ImageView ivRetry = (ImageView) mDefaultViewOfRequestFailed.findViewById(R.id.iv_retry);
                if (ivRetry != null) {
                    theme.resolveAttribute(R.attr.icon_cover_retry, typedValue, true);
                    ivRetry.setImageResource(typedValue.resourceId);
                }

                LinearLayout llRetry = (LinearLayout) mDefaultViewOfRequestFailed.findViewById(R.id.ll_retry);
                if (llRetry != null) {
                    theme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
                    llRetry.setBackgroundResource(typedValue.resourceId);
                }
            }
        }
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment. It also needs mRootView, which is set only after the view is created.
     */
    public <T> T getViewById(int id) {
        return (T) mRootView.findViewById(id);
    }

    public boolean isActive() {
        // Both checks are needed because getActivity can still be non-null while the fragment is
        // not added.
        return getActivity() != null && isAdded();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

}
