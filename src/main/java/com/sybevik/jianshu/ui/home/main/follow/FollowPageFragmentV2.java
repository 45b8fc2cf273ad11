/*
 * Hosts the follow screen: a ViewPager of subscription pages built by FollowPageFragmentV2Adapter
 * and mirrored by a SlidingTabLayout, plus search and add-subscription buttons. onAttach keeps the
 * activity and loads the tab titles into FollowTabConfig. Attach comes before view creation in the
 * fragment lifecycle, so both are ready when initView builds the adapter, binds the tabs, adds
 * listeners and logs the first tab. Tab 0 carries an arrow whose up/down state lives in arrowUp.
 * Tab selection and reselection, page swipes, popup dismissal and theme switches all route through
 * updateTabArrow, which also passes the state to the adapter.
 */
package com.sybevik.jianshu.ui.home.main.follow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.PopupDismissEvent;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.ui.home.main.adapter.FollowPageFragmentV2Adapter;
import com.sybevik.jianshu.ui.home.main.follow.makefriend.activity.FollowMoreFriendActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.obrovan.haruki.R;
import com.obrovan.wireless.search.SearchActivity;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.SettingsPrefs;

/**
 * 关注界面
 */
public class FollowPageFragmentV2 extends BaseJianShuFragment implements View.OnClickListener {

    private Activity activity;
    private ViewPager viewPager;
    private FollowPageFragmentV2Adapter adapter;
    private SlidingTabLayout tabLayout;
    private View rootView;
    private View newFeaturesHintView;
    /**
     * Mirrors the persisted new_features_hint flag; it is cleared the first time a logged-in user
     * taps add-subscription.
     */
    private boolean showNewFeaturesHint = false;
    /**
     * Last value passed to updateTabArrow; reselecting tab 0 or dismissing a popup flips it.
     */
    private boolean arrowUp = false;

    private String getPageTitle(int pos) {
        // Returns an empty title if called before initView has created the adapter.
        return adapter != null ? adapter.getTitle(pos) : "";
    }

    private void initTabListener() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Any selection resets the arrow to down; only tab 0 keeps the themed arrow, and
                // other tabs make it gray.
                updateTabArrow(false, position == 0);
            }

            @Override
            public void onTabReselect(int position) {
                // Only reselecting tab 0 toggles the arrow, for example down to up on the first
                // reselect and back on the next.
                if (position == 0) {
                    updateTabArrow(!arrowUp, true);
                }
            }
        });
    }

    private void initNewFeaturesHint() {
        // Defaults to true, so the hint stays visible until the user dismisses it.
        showNewFeaturesHint = SettingsPrefs.getBoolean3("new_features_hint", true);
        View addSubscribeView = rootView.findViewById(R.id.add_subscribe_ly);
        rootView.findViewById(R.id.iv_search).setOnClickListener(this);
        addSubscribeView.setOnClickListener(this);
        newFeaturesHintView = rootView.findViewById(R.id.new_features_hint);
        newFeaturesHintView.setVisibility(showNewFeaturesHint ? View.VISIBLE : View.GONE);
    }

    public static FollowPageFragmentV2 newInstance() {
        return new FollowPageFragmentV2();
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        rootView = contentView;
        viewPager = contentView.findViewById(R.id.viewpager);
        // Uses the activity stored in onAttach, which runs before the view is created.
        adapter = new FollowPageFragmentV2Adapter(activity, getChildFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout = contentView.findViewById(R.id.follow_tablayout);
        tabLayout.setViewPager(viewPager);
        initTabListener();
        // Sets tab 0's initial down arrow; this must follow binding the tab layout, because
        // updateTabArrow does nothing while tabLayout is null.
        updateTabArrow(false, true);
        initNewFeaturesHint();

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabArrow(false, position == 0);
                // Each page change is logged under click_subscription_filter_tab with that page's
                // title.
                EventTracker.trackListEvent("click_subscription_filter_tab", EventTracker.toStringList(new String[]{"title"}), EventTracker.toList(new String[]{getPageTitle(position)}));
            }
        });
        // The listener reports only later page changes, so the initially shown tab 0 is logged
        // once here.
        EventTracker.trackListEvent("click_subscription_filter_tab", EventTracker.toStringList(new String[]{"title"}), EventTracker.toList(new String[]{getPageTitle(0)}));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void refreshCurrentFragment() {
        if (adapter != null && viewPager != null) {
            // Asks the adapter to refresh whichever page is currently showing; does nothing before
            // initView.
            adapter.refreshFragment(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; updateTabArrow and the click handlers
        // rely on this field.
        activity = (Activity) context;
        // Fills the shared FollowTabConfig with the default tab titles from resources.
        FollowTabConfig.getInstance().loadTabOrder(getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_page_tab_v2;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // Rapid repeat taps are dropped, but every exit path still reports the click to the
        // analytics helper.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v.getId() == R.id.iv_search) {
            SearchActivity.start(activity);
            //搜索点击埋点
            EventTracker.trackSearchClick(activity, "关注");
        } else if (v.getId() == R.id.add_subscribe_ly) {
            // A logged-out user is sent to login instead, and click_add_subscription is not
            // logged.
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(activity, "login/start_login");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else {
                // On the first logged-in tap the hint is hidden and false is persisted, so it
                // stays hidden on later launches.
                if (showNewFeaturesHint) {
                    showNewFeaturesHint = false;
                    SettingsPrefs.setBoolean("new_features_hint", false);
                    newFeaturesHintView.setVisibility(View.GONE);
                }

                FollowMoreFriendActivity.Companion.launch(activity);
            }
            EventTracker.trackEventAndLog(activity, "click_add_subscription");
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);

        Resources.Theme t = getContext().getTheme();
        ViewGroup root = (ViewGroup) rootView.findViewById(com.sybevik.jianshu.R.id.root);
        if (root != null) {
            // Background and both tab text colours are re-resolved from the new theme's
            // attributes, reusing the supplied TypedValue.
            t.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            root.setBackgroundResource(typedValue.resourceId);
        }
        if (tabLayout != null) {
            t.resolveAttribute(com.sybevik.jianshu.R.attr.js_tabTextColor, typedValue, true);
            int unselectColor = getContext().getResources().getColor(typedValue.resourceId);
            tabLayout.setTextUnselectColor(unselectColor);
            t.resolveAttribute(com.sybevik.jianshu.R.attr.js_tabSelectedTextColor, typedValue, true);
            int selColor = getContext().getResources().getColor(typedValue.resourceId);
            tabLayout.setTextSelectColor(selColor);
        }
        // Re-applies the arrow so the icon matches the new theme; note this also resets an up
        // arrow to down.
        updateTabArrow(false, viewPager.getCurrentItem() == 0);
    }

    @Override
    protected void registerRxBusEvents() {
        super.registerRxBusEvents();
        registerRxBusEvent(PopupDismissEvent.class, new SafeConsumer<PopupDismissEvent>() {
            @Override
            public void consume(PopupDismissEvent popupDismissEvent) {
                // A dismissed popup toggles the arrow, for example up back to down, and always
                // uses tab 0's themed icon.
                updateTabArrow(!arrowUp, true);
            }
        });
    }

    /**
     * Sets the right-hand icon on tab 0's title. When showArrowDown is false it uses a gray down
     * arrow; otherwise it uses the theme's up or down arrow, chosen by up. It then lets the
     * adapter update its window with the same flag and records up in arrowUp.
     */
    public void updateTabArrow(boolean up, boolean showArrowDown) {
        if (tabLayout == null) {
            // Before initView binds the tab layout there is nothing to update.
            return;
        }
        Resources.Theme theme = activity.getTheme();
        TypedValue tv = new TypedValue();
        TextView textView = tabLayout.getTitleView(0);
        int icon = 0;
        if (!showArrowDown) {
            icon = com.sybevik.jianshu.R.drawable.icon_arrow_down_gray;
        } else {
            if (up) {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.icon_arrow_up, tv, true);
                icon = tv.resourceId;
            } else {
                theme.resolveAttribute(com.sybevik.jianshu.R.attr.icon_arrow_down, tv, true);
                icon = tv.resourceId;
            }
        }

        // Only the right drawable is set, with a 2dp gap to the text.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        textView.setCompoundDrawablePadding(DeviceUiUtils.dpToPx(2.0F));


        // Relies on the adapter, which initView creates before binding the tab layout.
        adapter.updateDynamicWindow(tabLayout, up);

        arrowUp = up;
    }
}
