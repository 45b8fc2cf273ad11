/*
 * Base fragment that wraps a subclass layout in a shared shell, switches that shell between
 * content, loading and retry views, and calls loadData at most once unless a subclass resets
 * lazyLoaded. onAttach creates the blank-page and title-bar builders and subscribes to theme
 * changes; onCreateView builds the shell once through getRootView; onViewCreated runs initView a
 * single time. tryLazyLoad fires loadData only when the fragment is user-visible, its view is
 * initialised and it has not loaded yet, so whichever of onActivityCreated or setUserVisibleHint
 * comes last triggers it. applyTheme restyles the refresh layout, loading and error views, title
 * bar and any BaseFragment children, and lifecycle and click callbacks are forwarded to analytics.
 */
package com.obrovan.jshulib.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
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

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.base.fragment.titlebar.TitlebarBuilder;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.ThemeChangeEvent2;
import com.sybevik.jianshu.common.util.SiblingsHelper;
import com.sybevik.jianshu.common.view.ProgressHelper;
import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.widget.BlankPageBuilder;
import com.obrovan.jshulib.widget.RetryViewUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.disposables.Disposable;

import java.util.List;

import jianshu.foundation.event.EventBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.LogUtil;

import jianshu.foundation.bus.BusinessBus;

public abstract class BaseFragment extends Fragment {
    /**
     * Runtime simple class name, so each subclass logs under its own name.
     */
    public final String tag = this.getClass().getSimpleName();
    private View rootView;
    private TitlebarBuilder titleBar;
    /**
     * Wraps R.id.content_container; content, loading and error views are all added as its children
     * and switched with bringToFront.
     */
    private SiblingsHelper viewSwitcher;
    private View contentView;
    private View titleBarView;
    /**
     * Created in onAttach; builds the loading view on first showLoading and reapplies its icon on
     * theme change.
     */
    private BlankPageBuilder loadingViewProvider;
    private View errorView;
    private View loadingView;
    /**
     * Null until a subclass calls setRefreshLayout; each method here that uses it checks for null
     * first.
     */
    private JSSwipeRefreshLayout refreshLayout;
    /**
     * Created on the first showHistoryTip and reused afterwards.
     */
    private ProgressHelper tipPopup;
    /**
     * Set in onAttach and cleared in onDetach; used as the context for the history tip and the
     * subscribe route.
     */
    private Activity activity;
    /**
     * Theme-change subscription made in onAttach and released in onDetach.
     */
    private Disposable busSubscription;
    /**
     * Starts true, so a fragment that never receives a visibility hint still loads once its view
     * is initialised.
     */
    private boolean userVisible = true;
    /**
     * Set after the first initView, so a later onViewCreated does not run initView again on the
     * same shell.
     */
    private boolean viewInitialized = false;

    /**
     * Makes characters 2 to 4 of the history text clickable and coloured (end index 5 is
     * exclusive); the string resource must be at least 5 characters long or setSpan throws
     * IndexOutOfBoundsException.
     */
    private SpannableString createHistorySpan() {
        SpannableString spannableString = new SpannableString(getString(R.string.layout_default_history));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                BusinessBus.post(activity, "mainApps/jumpToAddSubscribe");
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link colour and removes the underline ClickableSpan draws
                // by default.
                ds.setColor(getResources().getColor(R.color.curious_blue));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, 2, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.curious_blue)), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Protected: a subclass that sets it back to false lets the next tryLazyLoad with all
     * conditions met call loadData again.
     */
    protected boolean lazyLoaded = false;

    /**
     * All three conditions must hold; for example, if setUserVisibleHint(false) arrives before
     * onActivityCreated, loading waits for a later setUserVisibleHint(true). The flag is set
     * before loadData, so a re-entrant call cannot load twice.
     */
    private void tryLazyLoad() {
        if (userVisible && !lazyLoaded && viewInitialized) {
            lazyLoaded = true;
            loadData();
        }
    }

    /**
     * The default 0 is passed straight to inflate by onCreateView, so a subclass relying on the
     * default onCreateView needs a real layout id here.
     */
    protected int getLayoutId() {
        return 0;
    }


    /**
     * Called by tryLazyLoad once the fragment is visible and its view initialised.
     */
    protected abstract void loadData();

    /**
     * Reached only through initView(View)'s default body; an override of initView(View) that does
     * not call super skips it.
     */
    @Deprecated
    protected void initView() {
    }

    /**
     * Receives rootView, the whole shell including any title bar, not just the subclass layout.
     */
    protected void initView(View contentView) {
        initView();
    }

    /**
     * Makes getRootView build the shell once; later calls return the same rootView whatever
     * inflater, container or layoutId they pass.
     */
    private boolean rootViewCreated = false;

    /**
     * Consulted when building the shell and again in applyTheme, which restyles titleBarView only
     * if this still returns true.
     */
    protected boolean needTitleBar() {
        return false;
    }

    /**
     * Inflates the shell with or without a title bar, then puts the subclass layout into the
     * switchable container. It relies on titleBar from onAttach, so it must run after attach.
     */
    public View getRootView(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutId) {
        if (!rootViewCreated) {
            View root;
            if (needTitleBar()) {
                root = inflater.inflate(R.layout.fragment_base_with_titlebar, container, false);
                ViewGroup titleBarContainer = (ViewGroup) root.findViewById(R.id.frame_title_bar);
                // Lets subclasses configure the builder before its items are inflated; the default
                // adds a back action.
                getTitleBar(titleBar);
                titleBarView = titleBar.inflateItems(titleBarContainer);
            } else {
                root = inflater.inflate(R.layout.fragment_base, container, false);
            }
            ViewGroup siblings = (ViewGroup) root.findViewById(R.id.content_container);
            viewSwitcher = new SiblingsHelper(siblings);
            // Inflated with attach false and added through the switcher, so the content can be
            // swapped with loading and error views.
            contentView = inflater.inflate(layoutId, siblings, false);
            viewSwitcher.addChild(contentView);
            rootView = root;
            rootViewCreated = true;
        }
        return rootView;
    }

    /**
     * Sets icon, text colour, background and click behaviour on item 1; an override that skips
     * super loses all four.
     */
    protected void getTitleBar(TitlebarBuilder buildable) {
        buildable.setDrawableRes(1, R.drawable.zw_icon_back);
        buildable.setTextColorAttr(1, R.attr.text_color_1);
        buildable.setBackgroundAttr(1, R.attr.press_selector);
        buildable.setClickListener(1, new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Avoids calling onBackPressed when the click arrives after detach, when
                // getActivity() would be null.
                if (isActive()) {
                    getActivity().onBackPressed();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    /**
     * Unchecked cast to the caller's expected type, so a mismatch fails with ClassCastException at
     * the assignment; searches rootView and works only after getRootView.
     */
    public <T> T getViewById(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * No-op until setRefreshLayout has supplied a layout.
     */
    public void hideProgress() {
        if (refreshLayout != null) {
            refreshLayout.stopRefreshing();
        }
    }

    public boolean isActive() {
        return getActivity() != null && isAdded();
    }

    /**
     * Inflates a fresh tip view on each call but reuses one ProgressHelper; needs the attached
     * activity for inflation and display.
     */
    public void showHistoryTip() {
        if (tipPopup == null) {
            tipPopup = new ProgressHelper();
        }
        View tipView = LayoutInflater.from(activity).inflate(com.sybevik.jianshu.common.R.layout.layout_default_history, null);
        TextView tvFind = tipView.findViewById(R.id.tv_find);
        // A transparent highlight hides the background TextView paints behind a pressed span.
        tvFind.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvFind.setText(createHistorySpan());
        // Without a movement method the ClickableSpan would not receive clicks.
        tvFind.setMovementMethod(ClickableSpanMovementMethod.getInstance());
        tipPopup.show(contentView, tipView, activity);
    }

    public void showProgress() {
        if (refreshLayout != null) {
            refreshLayout.startRefreshing();
        }
    }

    public void setRefreshLayout(JSSwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /**
     * Override point for a custom loading view; used only on the first showLoading.
     */
    protected View createLoadingView(BlankPageBuilder bpb) {
        return bpb.build();
    }

    /**
     * Builds and adds the loading view on the first call only; needs viewSwitcher, so the shell
     * must already exist.
     */
    public void showLoading() {
        if (loadingView == null) {
            loadingView = createLoadingView(loadingViewProvider);
            viewSwitcher.addChild(loadingView);
        }
        viewSwitcher.bringToFront(loadingView);
    }

    public void showContent() {
        // Skips bringToFront when the content is already the visible child.
        if (contentView != null && viewSwitcher.getVisibleChild() != contentView) {
            viewSwitcher.bringToFront(contentView);
        }
    }

    /**
     * The first call builds the retry view with this listener; later calls rebind the listener on
     * the same view, so only the latest listener runs.
     */
    public void showError(View.OnClickListener listener) {
        if (errorView == null) {
            errorView = RetryViewUtils.createRetryView(this.getContext(), listener);
            viewSwitcher.addChild(errorView);
        } else {
            RetryViewUtils.bindRetryListener(errorView, listener);
        }
        viewSwitcher.bringToFront(errorView);
    }

    /**
     * The retry state is the error view; its click runs the listener.
     */
    public void showRetryView(View.OnClickListener listener) {
        showError(listener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo(tag, this + "onActivityCreated()");
        }
        // By this point onViewCreated has set viewInitialized, so a visibility hint that arrived
        // before the view existed can now load.
        tryLazyLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the subclass layout from getLayoutId; subclasses overriding this can pass a
        // different layout.
        return getRootView(inflater, container, getLayoutId());
    }

    @SensorsDataInstrumented
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.stopRefreshing();
            refreshLayout.startRefreshing();
        }
        // initView gets rootView, and the flag keeps it to one run per instance even if the view
        // is created again.
        if (!viewInitialized) {
            initView(rootView);
            viewInitialized = true;
            if (LogUtil.isEnabled()) {
                LogUtil.logInfo(tag, "has initView");
            }
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity, otherwise it throws
        // ClassCastException.
        this.activity = (Activity) context;
        loadingViewProvider = new BlankPageBuilder(context);
        titleBar = new TitlebarBuilder(context);
        // Subscribes again on each attach, matched by the unsubscribe in onDetach.
        busSubscription = EventBus.getInstance().subscribeByType(ThemeChangeEvent2.class, new SafeConsumer<ThemeChangeEvent2>() {
            @Override
            public void consume(ThemeChangeEvent2 value) {
                // applyTheme itself returns early if the fragment is no longer active.
                applyTheme(value.theme);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().unsubscribe(busSubscription);
        // After this, showHistoryTip and the history span's click have no activity to use.
        activity = null;
    }


    /**
     * Returns early when detached. One TypedValue is reused for every attribute lookup; each
     * resolveAttribute overwrites it before its resourceId is read.
     */
    public void applyTheme(ThemeManager.THEME theme) {
        if (!isActive()) {
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.refreshTheme();
        }
        if (loadingView != null) {
            loadingViewProvider.applyIconTo(loadingView);
        }
        Resources.Theme rTheme = getContext().getTheme();
        TypedValue tp = new TypedValue();
        if (needTitleBar()) {
            titleBar.bindItemStyles(titleBarView);
            View frameTitleBar = rootView.findViewById(R.id.frame_title_bar);
            if (frameTitleBar != null) {
                rTheme.resolveAttribute(R.attr.common_bg_white_black, tp, true);
                frameTitleBar.setBackgroundResource(tp.resourceId);

                View lineView = frameTitleBar.findViewById(R.id.line);
                rTheme.resolveAttribute(R.attr.listview_divider, tp, true);
                lineView.setBackgroundResource(tp.resourceId);
            }
        }
        // Passes the theme to every BaseFragment child, so nested fragments restyle recursively.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).applyTheme(theme);
                }
            }
        }
        // The error view exists only after showError; the retry icon and container are restyled
        // only if they are found.
        if (errorView != null) {
            {
                ImageView iv_retry = errorView.findViewById(R.id.iv_retry);
                if (iv_retry != null) {
                    rTheme.resolveAttribute(R.attr.icon_cover_retry, tp, true);
                    iv_retry.setImageResource(tp.resourceId);
                }

            }
            {
                LinearLayout ll_retry = errorView.findViewById(R.id.ll_retry);
                if (ll_retry != null) {
                    rTheme.resolveAttribute(R.attr.common_bg_white_black, tp, true);
                    ll_retry.setBackgroundResource(tp.resourceId);
                }
            }
        }
    }

    /**
     * Has effect only after setRefreshLayout; a listener set before that is dropped, not queued.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(listener);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo(tag, this + "setUserVisibleHint(" + isVisibleToUser + ")");
        }
        // May arrive before the view exists; tryLazyLoad then waits for viewInitialized, and
        // onActivityCreated tries again.
        this.userVisible = isVisibleToUser;
        tryLazyLoad();
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only forwards the hidden state to analytics; hiding or showing does not trigger lazy
        // loading.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @SensorsDataInstrumented
    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }
}
