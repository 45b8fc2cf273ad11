/*
 * Hosts the follow page's tabs: a ViewPager fed by FollowPagerTabAdapter and a SlidingTabLayout
 * whose titles come from the FollowTabManager singleton, which is initialised in onAttach.
 * onAttach registers bus subscribers, and initView builds the pager, the adapter and the tab strip
 * that those subscribers later use. The subscribers do several jobs: they re-bind the tabs after a
 * reorder, show or hide dots on the friend-circle and all-follow tabs, refresh the visible child
 * page, or swap the container for a recommended-collection fragment. A tap on the drag icon opens
 * the tab-ordering screen, and a theme switch re-resolves the backgrounds of three views.
 */
package com.sybevik.jianshu.ui.home.main.follow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxbus.events.RefreshTabPageEvent;
import com.sybevik.jianshu.common.rxbus.events.AllFollowTabDotEvent;
import com.sybevik.jianshu.common.rxbus.events.FriendCircleTabDotEvent;
import com.sybevik.jianshu.common.rxbus.events.FollowPageTabChangedEvent;
import com.sybevik.jianshu.common.util.ClickDebouncer;
import com.sybevik.jianshu.ui.home.main.follow.allfollow.recommendcollection.HomeRecommendCollectionFragment;
import com.sybevik.jianshu.ui.home.main.follow.orderfollowtab.OrderFollowTabActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.widget.MsgView;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.rxbus.events.SwitchAllFollowEvent;
import com.obrovan.jshulib.analytics.TrackingHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import jianshu.foundation.rxbus.EventSubscriber;

public class FollowPageFragment extends BaseJianShuFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private FollowPagerTabAdapter mFollowPagerTabAdapter;
    private SlidingTabLayout slidingTabLayout;
    /**
     * Set from the attaching context in onAttach and cleared in onDetach; used for string lookups,
     * tracking and launching the ordering screen.
     */
    private Activity mActivity;
    private View rootView;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        // onAttach runs before the view is created, so the manager is initialised by the time
        // initView asks it for tab titles and order.
        FollowTabManager.getInstance().init(context);
        //关注Tab顺序改变事件
        registerRxBusEvent(FollowPageTabChangedEvent.class, new EventSubscriber<FollowPageTabChangedEvent>() {
            @Override
            public void onEvent(FollowPageTabChangedEvent onFollowPageTabChangedEvent) {
                // Re-binds the strip to the new title order before the adapter rebuilds its
                // fragments to match.
                slidingTabLayout.setViewPager(viewPager, FollowTabManager.getInstance().getTabTitles());
                //关注Tab数据更新后通知更新
                mFollowPagerTabAdapter.notifyUpdateFragmentPosition();
            }
        });
        //友圈menu红点新出现动态事件
        registerRxBusEvent(com.sybevik.jianshu.common.rxbus.events.FriendCircleTabDotEvent.class, new EventSubscriber<com.sybevik.jianshu.common.rxbus.events.FriendCircleTabDotEvent>() {
            @Override
            public void onEvent(FriendCircleTabDotEvent event) {
                updateFriendCircleTabDot(event.isShowDot());
            }
        });

        //订阅menu红点新出现动态事件
        registerRxBusEvent(AllFollowTabDotEvent.class, new EventSubscriber<AllFollowTabDotEvent>() {
            @Override
            public void onEvent(com.sybevik.jianshu.common.rxbus.events.AllFollowTabDotEvent event) {
                updateAllFollowTabDot(event.isShowDot());
            }
        });

        //刷新Tab页事件
        registerRxBusEvent(com.sybevik.jianshu.common.rxbus.events.RefreshTabPageEvent.class,
                new EventSubscriber<RefreshTabPageEvent>() {
                    @Override
                    public void onEvent(RefreshTabPageEvent onRefreshTabPageEvent) {
                        // Refreshes the child page now on screen through refreshCurrentFragment;
                        // null events and other tab types are ignored.
                        if (onRefreshTabPageEvent != null && onRefreshTabPageEvent.getTabType() == 2) {
                            refreshCurrentFragment();
                        }
                    }
                });

        //合集展示改变
        registerRxBusEvent(SwitchAllFollowEvent.class, new EventSubscriber<SwitchAllFollowEvent>() {
            @Override
            public void onEvent(SwitchAllFollowEvent event) {
                // Only type 2 swaps the container, matching the single case handled in
                // replaceTargetFragment.
                if (2 == event.getType()) {
                    replaceTargetFragment(2);
                }
            }
        });
    }

    /**
     * Replaces the content of fl_container under the tag tag_follow_page and records the change on
     * the back stack, so Back restores the previous content. An existing
     * HomeRecommendCollectionFragment found under that tag is reused; otherwise a new one is
     * created. For any fragmentType other than 2, the fragment found by tag is used unchanged.
     */
    private void replaceTargetFragment(int fragmentType) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("tag_follow_page");
        switch (fragmentType) {
            case 2:
                if (fragment == null || !(fragment instanceof HomeRecommendCollectionFragment)) {
                    fragment = HomeRecommendCollectionFragment.Companion.newInstance();
                }
                break;
        }
        ft.replace(R.id.fl_container, fragment, "tag_follow_page");
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the swap run even after the host's state has been saved,
        // accepting that the change is not kept in that saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_page_tab;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        this.rootView = rootView;
        viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sends a tracking event with the selected tab's title. An out-of-range index on a
                // Java array throws ArrayIndexOutOfBoundsException, a subclass of
                // IndexOutOfBoundsException, so a titles array shorter than the page count is only
                // logged.
                try {
                    String title = FollowTabManager.getInstance().getTabTitles()[position];
                    // 埋点
                    TrackingHelper.trackEventWithParams(mActivity, "click_subscription_filter_tab",
                            TrackingHelper.buildKeys(new String[]{"title"}),
                            TrackingHelper.buildValues(new String[]{title}));
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The child fragment manager makes the tab pages belong to this fragment rather than to
        // the activity.
        mFollowPagerTabAdapter = new FollowPagerTabAdapter(mActivity, getChildFragmentManager());
        viewPager.setAdapter(mFollowPagerTabAdapter);
        slidingTabLayout = rootView.findViewById(R.id.sliding_tablayout);
        // The strip's titles and the adapter's pages come from separate FollowTabManager calls,
        // and they line up by index only if both describe the same tabs in the same order.
        slidingTabLayout.setViewPager(viewPager, FollowTabManager.getInstance().getTabTitles());
        rootView.findViewById(R.id.iv_drag).setOnClickListener(this);
    }

    /**
     * 刷新当前正在展示的child Fragment
     */
    public void refreshCurrentFragment() {
        // Does nothing until initView has created the adapter and the pager.
        if (mFollowPagerTabAdapter != null && viewPager != null) {
            int currentPosition = viewPager.getCurrentItem();
            mFollowPagerTabAdapter.refreshCurrentShowFragment(currentPosition);
        }
    }

    /**
     * 更新友圈的tab 上有新消息通知
     *
     * @param isHasNew 有无消息
     */
    private void updateFriendCircleTabDot(boolean isHasNew) {
        // Events that arrive before initView has run are dropped.
        if (slidingTabLayout == null) {
            return;
        }
        // 获取友圈的索引
        int friendCircleIndex = getFriendCircleTabIndex();
        if (isHasNew) {
            // When the friend-circle tab is first in the order, no dot is added to it; the hide
            // branch below has no such check.
            if (friendCircleIndex == 0) {
                return;
            }
            slidingTabLayout.a(friendCircleIndex);
            MsgView msgView = slidingTabLayout.getMsgView(friendCircleIndex);
            if (msgView != null) {
                // The dot view, when one exists, is tinted with theme_color from the
                // com.sybevik.jianshu resources rather than from the R class imported here.
                int theme_color = getResources().getColor(com.sybevik.jianshu.R.color.theme_color);
                msgView.setBackgroundColor(theme_color);
            }
        } else {
            slidingTabLayout.b(friendCircleIndex);
        }
    }

    /**
     * 更新 "订阅" tab上的新消息
     *
     * @param isHasNew 有无消息
     */
    private void updateAllFollowTabDot(boolean isHasNew) {
        // Follows the same steps as updateFriendCircleTabDot but has no index-0 check, so the
        // all-follow tab gets a dot even when it is first.
        if (slidingTabLayout != null) {
            int allFollowIndex = getAllFollowTabIndex();
            if (isHasNew) {
                slidingTabLayout.a(allFollowIndex);
                MsgView msgView = slidingTabLayout.getMsgView(allFollowIndex);
                if (msgView != null) {
                    int theme_color = getResources().getColor(com.sybevik.jianshu.R.color.theme_color);
                    msgView.setBackgroundColor(theme_color);
                }
            } else {
                slidingTabLayout.b(allFollowIndex);
            }
        }
    }

    /**
     * 获取第一个tab为友圈的位置
     *
     * @return 索引
     */
    private int getFriendCircleTabIndex() {
        // Finds the tab by its display string in the saved order, so the index follows the user's
        // ordering; for example, the order [all_follow, tab_dynamic, serial] gives 1.
        String string = mActivity.getString(R.string.tab_dynamic);
        List<String> list = FollowTabManager.getInstance().getTabOrder();
        return list.indexOf(string);
    }

    /**
     * 获取第一个tab为订阅的位置
     *
     * @return 索引
     */
    private int getAllFollowTabIndex() {
        // Same lookup with the all_follow string; it gives -1 when that title is not in the order.
        String string = mActivity.getString(R.string.all_follow);
        List<String> list = FollowTabManager.getInstance().getTabOrder();
        return list.indexOf(string);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so this fragment does not hold on to the activity after
        // detaching.
        mActivity = null;
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Within the debounce window the click is still reported to the Sensors tracker but
        // nothing is launched; every path ends in trackViewOnClick.
        if (ClickDebouncer.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_drag:
                //跳转关注Tab顺序页面
                OrderFollowTabActivity.launch(mActivity);
                //埋点
                TrackingHelper.trackEvent(mActivity, "click_sort_subscription");
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);

        // Each view is looked up and null-checked, then given the background that the current
        // theme's attribute resolves to; each resolveAttribute call overwrites the shared
        // typedValue.
        Resources.Theme theme = getContext().getTheme();

        ViewGroup parentTabLayout = rootView.findViewById(R.id.parent_tab_layout);
        if (parentTabLayout != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            parentTabLayout.setBackgroundResource(typedValue.resourceId);
        }
        View viewGradient = rootView.findViewById(R.id.view_gradient);
        if (viewGradient != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.gradient_follow_tab_order, typedValue, true);
            viewGradient.setBackgroundResource(typedValue.resourceId);
        }

        View topLine = rootView.findViewById(R.id.top_line);
        if (topLine != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            topLine.setBackgroundResource(typedValue.resourceId);
        }
    }
}
