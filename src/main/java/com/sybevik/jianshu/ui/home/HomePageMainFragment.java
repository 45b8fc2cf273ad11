/*
 * Builds the home screen's three-page pager (recommend, collection, serial) under a search bar and
 * a money-making icon, and routes bus events into it. initView registers the bus handlers and
 * wires the search bar and icon, but the pager and tabs are only built later in onStartLoadData,
 * so handlers that touch mViewPager must tolerate it being null. The inner adapter's constructor
 * fills the outer mFragmentList, which refreshCurrentShowFragment, getItem and the scroll
 * listeners then index by pager position. Scrolling in any child page drives the search bar
 * animation helper, and tab switches, refreshes and clicks are reported through ClickTracker.
 * Discovery refresh calls are passed on to the hosting MainActivity.
 */
package com.sybevik.jianshu.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.refresh.RefreshablePage;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.config.ConfigManager;
import com.sybevik.jianshu.common.event.bus.HomePageRefreshEvent;
import com.sybevik.jianshu.common.event.bus.JumpToSerialPageEvent;
import com.sybevik.jianshu.common.event.bus.MoneyMakingEntryEvent;
import com.sybevik.jianshu.common.event.bus.RefreshCurrentPageEvent;
import com.sybevik.jianshu.common.util.ClickFilter;
import com.sybevik.jianshu.common.util.TabLayoutUtils;
import com.sybevik.jianshu.core.utils.AppConstants;
import com.sybevik.jianshu.core.utils.LoginHelper;
import com.sybevik.jianshu.ui.discovery.views.DiscoveryCollectionFragment;
import com.sybevik.jianshu.ui.discovery.views.HomePageRecommendFragment;
import com.sybevik.jianshu.ui.search.views.SearchActivity;
import com.sybevik.jianshu.ui.serial.fragment.ChannelSerialFragment;
import com.sybevik.jianshu.ui.serial.fragment.SerialFragment;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.listener.DiscoveryRefreshListener;
import com.obrovan.jshulib.util.ClickTracker;
import com.obrovan.jshulib.util.PlayerHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.callback.BusEventCallback;
import jianshu.foundation.util.ChannelUtils;

public class HomePageMainFragment extends LazyLoadFragment implements View.OnClickListener, HomeTabHost.HomeTabSwitcher, DiscoveryRefreshListener {

    /**
     * Pager indexes; they must match the order in which the adapter adds pages to mFragmentList.
     */
    private static final int RECOMMEND_TAB = 0; //推荐
    private static final int COLLECTION_TAB = 1; //专题
    private static final int SERIAL_TAB = 2; //连载

    private TabLayout mTabLayout;
    private HomePagePresenter mMainFragmentPresenter;
    private ViewPager mViewPager;
    private DiscoveryRefreshListener iDiscoveryRefresh;

    private List<Fragment> mFragmentList;
    private ImageView mIvMakeMoney;


    private SearchBarAnimationHelper mAnimationHelper;
    private String[] mTitles;
    private HomePageFragmentAdapter homePageFragmentAdapter;

    private static final String CHANNEL_TOUTIAO = "toutiao-cpd";

    /**
     * The list starts empty here and gets its pages only when HomePageFragmentAdapter is
     * constructed.
     */
    public HomePageMainFragment() {
        mMainFragmentPresenter = new HomePagePresenter(this);
        mFragmentList = new ArrayList<>();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a MainActivity, otherwise it throws
        // ClassCastException; the result backs every DiscoveryRefreshListener method below.
        iDiscoveryRefresh = (MainActivity) getActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.homepage_fragment_rl;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        init();
    }

    @Override
    protected void onStartLoadData() {
        // The pager is built here rather than in initView, so mViewPager, mTabLayout and the
        // adapter stay null until this runs.
        setTabsAndViewPager();
    }


    private void init() {
        getViewById(R.id.home_page_search_bar).setOnClickListener(this);
        registerRxBusEvent(RefreshCurrentPageEvent.class, new BusEventCallback<RefreshCurrentPageEvent>() {
            @Override
            public void onEvent(RefreshCurrentPageEvent event) {
                // Only refresh type 0 is handled; other types and events arriving before the pager
                // exists are ignored.
                if (event != null && event.getRefreshType() == 0 && mViewPager != null) {
                    int currentPosition = mViewPager.getCurrentItem();
                    refreshCurrentShowFragment(currentPosition, event.getEventName());
                }
            }
        });

        registerRxBusEvent(JumpToSerialPageEvent.class, new BusEventCallback<JumpToSerialPageEvent>() {
            @Override
            public void onEvent(JumpToSerialPageEvent onJumpToSerialPageEvent) {
                if (onJumpToSerialPageEvent != null && mViewPager != null) {
                    // Codes that match no case leave tabType at 0 and land on the recommend page;
                    // for example 1004 selects SERIAL_TAB, index 2.
                    int tabType = 0;
                    switch (onJumpToSerialPageEvent.getSerialType()) {
                        case 1001:
                            tabType = RECOMMEND_TAB;
                            break;
                        case 1003:
                            tabType = COLLECTION_TAB;
                            break;
                        case 1004:
                            tabType = SERIAL_TAB;
                            break;
                        default:
                            break;
                    }
                    mViewPager.setCurrentItem(tabType);
                }
            }
        });

        registerRxBusEvent(HomePageRefreshEvent.class, new BusEventCallback<HomePageRefreshEvent>() {
            @Override
            public void onEvent(HomePageRefreshEvent onHomePageFragmentRefreshEvent) {
                if (mAnimationHelper != null) {
                    mAnimationHelper.resetAnimation();
                }
            }
        });

        // Created after the HomePageRefreshEvent handler is registered, which is why that handler
        // and the scroll listeners check for null.
        mAnimationHelper = SearchBarAnimationHelper.Factory.create(getViewById(R.id.ll_search_bar_root), getActivity());


        mIvMakeMoney = (ImageView) getViewById(R.id.iv_makemoney);
        // Uses the login state at view creation; later changes arrive through
        // MoneyMakingEntryEvent below.
        displayMoneyMakingEntry(LoginHelper.isLogin());
        mIvMakeMoney.setOnClickListener(this);

        registerRxBusEvent(MoneyMakingEntryEvent.class, new BusEventCallback<MoneyMakingEntryEvent>() {
            @Override
            public void onEvent(MoneyMakingEntryEvent event) {
                displayMoneyMakingEntry(event.isLogin());
            }
        });
    }

    private void setTabsAndViewPager() {
        mTitles = getResources().getStringArray(R.array.home_page_tab_titles);

        mViewPager = (ViewPager) getViewById(R.id.vp_homepage);
        homePageFragmentAdapter = new HomePageFragmentAdapter(getActivity(), getChildFragmentManager(), mTitles);
        // A limit equal to the page count keeps every page alive once created; with three titles,
        // no page is destroyed when swiping between the ends.
        mViewPager.setOffscreenPageLimit(mTitles.length);
        mViewPager.setAdapter(homePageFragmentAdapter);

        mTabLayout = (TabLayout) mViewBuilder.find(R.id.tl_homepage_tab).getView();

        for (String title : mTitles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
        // Links tab taps and pager position in both directions, with tab text taken from the
        // adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        TabLayoutUtils.setTabPadding(mTabLayout, 15, 15);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page left of the current scroll offset, so this runs on every
                // scroll frame while that page is the collection page.
                if (position == 1) updateHomeTabUI();
                // Reset on every scroll frame, so a half-run search bar animation never outlives a
                // page swipe.
                mAnimationHelper.resetAnimation();
            }

            @Override
            public void onPageSelected(int position) {
                // Index to label via getTabName; an index outside 0 to 2 is reported with an empty
                // label.
                ClickTracker.getInstance().newEvent("switch_home_tab").addParam("tab", getTabName(position)).send();
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hiding releases both the bus-routed video player and PlayerHelper's players; showing
        // asks page 0 for its guide, and the cast holds because the adapter always adds
        // HomePageRecommendFragment first.
        super.setUserVisibleHint(isVisibleToUser);
        //界面不可见时, 释放播放器
        if (!isVisibleToUser) {
            BusinessBus.post(getActivity(), "video/release_nicevideoplayer");
            PlayerHelper.releasePlayers();
        } else {
            //显示时获取mViewPager的第一个Fragment, 并调用对应的方法
            if (homePageFragmentAdapter != null) {
                HomePageRecommendFragment homePagerFragment = (HomePageRecommendFragment) homePageFragmentAdapter.getItem(0);
                homePagerFragment.showDislikeGuide();
            }
        }
    }

    /**
     * 展示赚钱入口的icon
     */
    private void displayMoneyMakingEntry(boolean isLogin) {
        // Logged-in users see an icon chosen from the configured style and the display is tracked
        // with that style; logged-out users get the view removed from layout.
        if (isLogin) {
            int makeMoneyIconResId;
            int style = ConfigManager.getInstance().getMoneyMakingStyle();
            makeMoneyIconResId = getMoneyMakingIcon(style);
            mIvMakeMoney.setImageResource(makeMoneyIconResId);
            mIvMakeMoney.setVisibility(View.VISIBLE);
            ClickTracker.trackEvent("display_shouye_task",
                    ClickTracker.toKeys(new String[]{"type"}),
                    ClickTracker.toValues(new String[]{"" + style}));
        } else {
            mIvMakeMoney.setVisibility(View.GONE);
        }
    }

    /**
     * Maps style 1 and 2 to their own drawables; any other value, including 0, falls back to the
     * make-money icon.
     */
    private int getMoneyMakingIcon(int style) {
        switch (style) {
            case 1:
                return R.drawable.ic_button_playgame;
            case 2:
                return R.drawable.ic_button_makeaward;
            default:
                return R.drawable.ic_button_makemoney;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A fast repeat click skips its action but is still reported to SensorsData, so each click
        // is tracked exactly once on either path.
        if (ClickFilter.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.home_page_search_bar:
                callSearchActivity(getActivity());
                break;
            case R.id.iv_makemoney:
                // The style is read again at click time, so the tracked type can differ from the
                // one logged when the icon was shown.
                BusinessBus.post(getActivity(), "mainApps/startActionUri", AppConstants.MAKE_MONEY_URI);
                ClickTracker.trackEvent("click_shouye_task",
                        ClickTracker.toKeys(new String[]{"type"}),
                        ClickTracker.toValues(new String[]{"" + ConfigManager.getInstance().getMoneyMakingStyle()}));
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void callSearchActivity(Activity context) {
        // getActivity can return null once detached, in which case the click does nothing.
        if (context != null) {
            SearchActivity.start(context);
            ClickTracker.trackPageView(context, "首页");
        }
    }

    @Override
    public void switchToRefresh(boolean isSmooth) {
        // Each delegate call is a no-op when no host listener is set; isSelectedHomeTab then
        // reports false.
        if (iDiscoveryRefresh != null) {
            iDiscoveryRefresh.switchToRefresh(isSmooth);
        }
    }

    @Override
    public void switchToDiscover(boolean isSmooth) {
        if (iDiscoveryRefresh != null) {
            iDiscoveryRefresh.switchToDiscover(isSmooth);
        }
    }

    @Override
    public boolean isSelectedHomeTab() {
        if (iDiscoveryRefresh != null) {
            return iDiscoveryRefresh.isSelectedHomeTab();
        }
        return false;
    }

    @Override
    public void updateHomeTabUI() {
        if (iDiscoveryRefresh != null) iDiscoveryRefresh.updateHomeTabUI();
    }

    /**
     * 判断推荐tab Fragment是否为选中状态。
     */
    public boolean isRecommendFragmentSelected() {
        // True only after the pager is built and showing index 0.
        return mViewPager != null && mViewPager.getCurrentItem() == 0 ? true : false;
    }

    /**
     * @param position 当前位置
     * @param eventName 刷新事件名称，由于涉及sensordata的上报方式不同，做了个类型判断。
     */
    void refreshCurrentShowFragment(int position, String eventName) {
        // The bounds check covers positions from the pager and from events; an empty list, before
        // the adapter exists, means nothing is refreshed.
        if (mFragmentList != null && position >= 0 && position < mFragmentList.size()) {
            // Any event name other than "back_key" is reported as an icon tap.
            String refreshSource = eventName.equals("back_key") ? "点返回按钮" : "点击icon";
            // Every page in mFragmentList must implement RefreshablePage, or this cast throws.
            RefreshablePage fragment = (RefreshablePage) mFragmentList.get(position);
            if (fragment != null) {
                fragment.onRefreshPage();
                ClickTracker.trackFlowEvent(getActivity(), "flow_refresh",
                        ClickTracker.toKeys(new String[]{"origin", "type"}),
                        ClickTracker.toValues(new String[]{getTabName(position), refreshSource}));
            }
        }
    }

    private String getTabName(int index) {
        String tabName;
        switch (index) {
            case RECOMMEND_TAB:
                tabName = "推荐";
                break;
            case COLLECTION_TAB:
                tabName = "专题";
                break;
            case SERIAL_TAB:
                tabName = "连载";
                break;
            default:
                tabName = "";
                break;
        }
        return tabName;
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);
        // The shared typedValue is overwritten by each resolveAttribute call, so each colour is
        // read before the next lookup.
        Resources.Theme theme = getContext().getTheme();
        if (mTabLayout != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.js_tabTextColor, typedValue, true);
            int normalColor = getContext().getResources().getColor(typedValue.resourceId);

            theme.resolveAttribute(com.sybevik.jianshu.R.attr.js_tabSelectedTextColor, typedValue, true);
            int selectedColor = getContext().getResources().getColor(typedValue.resourceId);

            mTabLayout.setTabTextColors(normalColor, selectedColor);
        }
    }

    /**
     * An inner, non-static class so it can fill the outer mFragmentList and reach mAnimationHelper
     * from its scroll listeners.
     */
    public class HomePageFragmentAdapter extends FragmentPagerAdapter {
        private String[] mTitles;

        HomePageFragmentAdapter(Context context, FragmentManager fragmentManager, String[] titles) {
            super(fragmentManager);
            this.mTitles = titles;
            // Adds one page per title in RECOMMEND, COLLECTION, SERIAL order; context is not used
            // here.
            mFragmentList.add(new HomePageRecommendFragment());
            mFragmentList.add(DiscoveryCollectionFragment.newInstance());
            //按渠道选择连载页面
            String channel = ChannelUtils.getChannel();
            // The serial page depends on the build channel: the toutiao-cpd channel gets
            // ChannelSerialFragment, any other channel SerialFragment.
            mFragmentList.add(CHANNEL_TOUTIAO.equals(channel) ? ChannelSerialFragment.Companion.newInstance() : SerialFragment.newInstance());
            // Must run after all three pages are added, since it walks the list once and later
            // additions would get no listener.
            addFragmentScrollViewListeners();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles, not from mFragmentList, so the title array
            // length must not exceed the three added pages or getItem throws.
            return mTitles == null ? 0 : mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; position 4 with three titles yields
            // title 1.
            return mTitles[position % mTitles.length];
        }

        private void addFragmentScrollViewListeners() {
            for (Fragment fragment : mFragmentList) {
                // Only pages extending BaseJianShuFragment feed the search bar animation; other
                // pages scroll without affecting it.
                if (fragment instanceof BaseJianShuFragment) {
                    ((BaseJianShuFragment) fragment).setFragmentViewScrolllListener(new BaseJianShuFragment.ScrollListener() {
                        @Override
                        public void onScrolled(int dx, int dy, RecyclerView recyclerView) {
                            // mAnimationHelper is read when the scroll happens, not when the
                            // listener is created.
                            if (mAnimationHelper != null) {
                                mAnimationHelper.onScrolled(dx, dy);
                            }
                        }
                    });
                }
            }
        }
    }
}
