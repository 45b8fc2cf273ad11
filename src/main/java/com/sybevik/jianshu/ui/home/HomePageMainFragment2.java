/*
 * Builds the home screen: a search bar, a sliding tab strip and a ViewPager whose pages are
 * created only when lazy loading starts. onStartLoadData reads three feature flags from
 * AppConfigManager and builds a HomePageFragmentAdapter from them. It binds that adapter to both
 * the pager and the tab strip. It then installs a page listener that acts on the selected tab's
 * title and tracks every switch. RxBus events refresh the current page, jump to a page, update the
 * reward state, or rebuild the whole pager when any flag no longer matches the one it was built
 * with. CollapsibleView calls are forwarded to the hosting MainActivity, which is only known after
 * onActivityCreated.
 */
package com.sybevik.jianshu.ui.home;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment;
import com.sybevik.jianshu.common.base.interfaces.RefreshPageListener;
import com.sybevik.jianshu.common.base.theme.ThemeBinding;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.config.AppConfigManager;
import com.sybevik.jianshu.common.rxjava.events.HomeRefreshEvent;
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent;
import com.sybevik.jianshu.common.rxjava.events.MainTabEvent;
import com.sybevik.jianshu.common.rxjava.events.OnAppConfigEvent;
import com.sybevik.jianshu.common.rxjava.events.OnReceiveRewardEvent;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.TabTitleModel;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.ui.discovery.views.DiscoveryCollectionFragment;
import com.sybevik.jianshu.ui.discovery.views.HomePageRecommendFragment;
import com.sybevik.jianshu.ui.h5.NestedScrollH5Fragment;
import com.sybevik.jianshu.ui.home.main.group.GroupCenterFragment;
import com.sybevik.jianshu.ui.serial.fragment.ChannelSerialFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.view.CollapsibleView;
import com.obrovan.wireless.search.SearchActivity;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.TrackingReporter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.SafeConsumer;

public class HomePageMainFragment2 extends LazyLoadFragment
        implements View.OnClickListener, CollapsibleView, HomePageMainFragmentContract.View2 {

    /**
     * Set in onActivityCreated. Until then it is null, so dismiss, setCollapsed and setExpanded do
     * nothing and isShowing returns false.
     */
    private CollapsibleView host;

    public static HomePageMainFragment2 newInstance() {
        return new HomePageMainFragment2();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page_nice;
    }

    @Override
    protected int getReplaceableViewId() {
        return R.id.homepage_fragment_rl;
    }

    @Override
    public void dismiss() {
        if (host != null) {
            host.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return (host != null && host.isShowing());
    }

    @Override
    protected int getStatusBarViewId() {
        return R.id.v_home_status_bar;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        try {
            // A saturation of 0 maps every color to its gray value. Drawing the content view
            // through a hardware layer with this paint turns the whole page, children included,
            // gray. Any exception is swallowed, so a failure just leaves the page in color.
            if (AppConfigManager.getInstance().isWhiteHomepageOn()) {
                Paint paint = new Paint();
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                //create a ColorMatrixColorFilter which transform matrix
                ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
                //apply the ColorMatrixColorFilter to paint
                paint.setColorFilter(grayColorFilter);
                //render the view in a hardware layer with the gray filter
                contentView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            }
        } catch (Exception e) {
        }

        View mHomePageSearchBar = getViewById(R.id.home_page_search_bar);
        // The presenter must exist before onStartLoadData runs, because the first page setup and
        // the page listener both call showLuckyPrizeDialog on it.
        presenter = new HomePageMainFragmentPresenter(this, getActivity());
        mHomePageSearchBar.setOnClickListener(this);

        ThemeBinding.Builder viewBuilder = this.mViewBuilder;
        viewBuilder.setUnusedAttr(R.id.tl_homepage_tab);
        // The tab strip is obtained from the theme binding builder after its id is set, not by a
        // plain view lookup.
        slidingTabLayout = (SlidingTabLayout) viewBuilder.build();
        this.viewPager = (ViewPager) getViewById(R.id.vp_homepage);

        // Created here, so refreshMakeMoneyReward does nothing if it is called from onResume or a
        // visibility change before initView has run.
        makeMoneyTest = new MakeMoneyABTest(this);
        makeMoneyTest.updateViewState();
    }

    private MakeMoneyABTest makeMoneyTest;

    private SlidingTabLayout slidingTabLayout;

    private HomePageFragmentAdapter pagerAdapter;

    private ViewPager viewPager;

    private HomePageMainFragmentPresenter presenter;

    /**
     * Index 1 is the second page whatever its title; with the activity tab on, that page is "推荐".
     */
    public boolean isSecondTabSelected(){
        return (null != viewPager && viewPager.getCurrentItem() == 1);
    }
    public void refreshMakeMoneyReward(){
        if(null != makeMoneyTest){
            makeMoneyTest.queryTimingReward();
        }
    }
    /**
     * Holds two parallel lists, one of titles and one of fragments. initData fills them under the
     * same conditions and in the same order, so index i in one always matches index i in the
     * other. The outer flags are read in the constructor, so they must be set before the adapter
     * is created. Example: activity off, island on, serial off gives four pages: 推荐 at 0, 专题 at 1,
     * 小岛 at 2 and the FM page at 3. With all three flags on there are six.
     */
    public class HomePageFragmentAdapter extends FragmentStatePagerAdapter {
        private ArrayList<TabTitleModel> tabTitles = new ArrayList<>();
        private List<Fragment> fragments = new ArrayList<>();

        HomePageFragmentAdapter(FragmentManager fm) {
            super(fm);
            initData();
        }

        private void initData() {
            tabTitles.clear();

            if (hasActivityTab) {
                tabTitles.add(new TabTitleModel(1040L, "活动"));
            }
            tabTitles.add(new TabTitleModel(1000L, "推荐"));
            tabTitles.add(new TabTitleModel(1020L, "专题"));
            if (hasIslandTab) {
                tabTitles.add(new TabTitleModel(1030L, "小岛"));
            }
            if (hasSerialTab) {
                tabTitles.add(new TabTitleModel(1060L, "连载"));
            }
            tabTitles.add(new TabTitleModel(1050L, "简书FM"));

            fragments.clear();
            if (hasActivityTab) {
                fragments.add(NestedScrollH5Fragment.Companion.create(ApiUrls.campaignFeeds, true, false));
            }
            fragments.add(new HomePageRecommendFragment());
            fragments.add(DiscoveryCollectionFragment.newInstance());
            if (hasIslandTab) {
                fragments.add(GroupCenterFragment.Companion.newInstance());
            }
            if (hasSerialTab) {
                fragments.add(ChannelSerialFragment.Companion.newInstance());
            }
            fragments.add(NestedScrollH5Fragment.Companion.create(ApiUrls.audioFm, true, true));
        }


        @Override
        public int getCount() {
            return tabTitles != null ? tabTitles.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initData instead of creating a new one, so each
            // position always maps to the same fragment object.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the list. With 4 tabs, position 5 reads title 1.
            return tabTitles.get(position % getCount()).getTitle();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, the reward state is queried again. When it is hidden, a
        // bus message is posted by route string to release the video player, and cached tracking
        // events are saved.
        if (isVisibleToUser) {
            refreshMakeMoneyReward();
        } else {
            // release the video player once the page is hidden
            BusinessBus.post(getActivity(), "video/release_nicevideoplayer");
            TrackingReporter.saveCachedEvents();
        }
    }

    /**
     * These three flags default to false. onStartLoadData sets them, and the OnAppConfigEvent
     * handler compares them with fresh config values to decide whether a rebuild is needed.
     */
    private boolean hasIslandTab = false;

    private boolean hasSerialTab = false;

    private boolean hasActivityTab = false;

    /**
     * Kept so that a rebuild can remove the previous listener before adding a new one, rather than
     * stacking duplicates on the same pager.
     */
    private ViewPager.OnPageChangeListener homeTabListener;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be hosted by MainActivity; any other activity makes this cast throw.
        host = (MainActivity) this.getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMakeMoneyReward();
    }

    @Override
    protected void onStartLoadData() {
        if(ActivityUtils.isFinishing(getActivity())) return;

        // The flags must be read before the adapter is constructed, because its initData builds
        // the page list from them.
        hasActivityTab = AppConfigManager.getInstance().isJSActivityOn();
        hasIslandTab = AppConfigManager.getInstance().isAvailable();
        hasSerialTab = AppConfigManager.getInstance().isNeedRefreshAd();
        pagerAdapter = new HomePageFragmentAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one alive, so with at most six pages
        // nearly all of them stay created.
        this.viewPager.setOffscreenPageLimit(4);
        // Puts the strip back on its first tab before binding, so a rebuilt pager does not start
        // from a stale tab index.
        if (slidingTabLayout.getCurrentTab() != 0) {
            slidingTabLayout.setCurrentTab(0);
        }
        slidingTabLayout.setViewPager(this.viewPager);
        // 有活动页时默认显示推荐页
        if (hasActivityTab) {
            // The activity page sits at index 0, so index 1 is "推荐".
            viewPager.setCurrentItem(1);
            // 试着弹红包
            presenter.showLuckyPrizeDialog();
        }
        if (homeTabListener != null) {
            this.viewPager.removeOnPageChangeListener(homeTabListener);
        }
        // Tabs are matched by their title rather than by index, so the checks work wherever a tab
        // lands as optional tabs come and go.
        homeTabListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                String tab = getTabTitle(position);
                if ("专题".equals(tab) || "小岛".equals(tab)) {
                    dismiss();
                }

                // 打开推荐Tab去试着弹红包
                if ("推荐".equals(tab)) {
                    presenter.showLuckyPrizeDialog();
                }
                // Every switch is tracked with the tab title, which is an empty string if the
                // position is out of range.
                AnalysisParams.ParamsBuilder paramsBuilder = EventTracker.newAnalysisParams("switch_home_tab");
                paramsBuilder.putParam("tab", tab);
                paramsBuilder.send();
            }
        };
        this.viewPager.addOnPageChangeListener(homeTabListener);
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);
        if(null == slidingTabLayout || null == getContext()){
            return;
        }
        // Both colors are resolved into the same typedValue. The unselected color is therefore
        // read before the second resolveAttribute overwrites it.
        Resources.Theme theme1 = getContext().getTheme();
        theme1.resolveAttribute(com.sybevik.jianshu.R.attr.js_tabTextColor, typedValue,true);
        int colorUnSelect = getContext().getResources().getColor(typedValue.resourceId);
        theme1.resolveAttribute(com.sybevik.jianshu.R.attr.js_tabSelectedTextColor, typedValue, true);
        int colorSelect = getContext().getResources().getColor(typedValue.resourceId);
        slidingTabLayout.setTextUnselectColor(colorUnSelect);
        slidingTabLayout.setTextSelectColor(colorSelect);
    }

    /**
     * Returns an empty string when there is no adapter yet, the position is out of range, or the
     * title is null.
     */
    private String getTabTitle(int position) {
        String tabTitle = "";
        if(null != pagerAdapter) {
            if (position >= 0 && position < pagerAdapter.getCount()) {
                CharSequence cs = pagerAdapter.getPageTitle(position);
                if(null != cs){
                    tabTitle = cs.toString();
                }
            }
        }
        return tabTitle;
    }

    @Override
    protected void registerRxBusEvents() {
        super.registerRxBusEvents();
        registerRxBusEvent(HomeRefreshEvent.class, new SafeConsumer<HomeRefreshEvent>() {
            @Override
            public void consume(HomeRefreshEvent event) {
                // Only type 0 triggers a refresh, and it applies to whichever page is currently
                // shown.
                if (event != null && event.getType() == 0) {
                    final int currentItem = viewPager.getCurrentItem();
                    refreshTab(currentItem, event.getFrom());
                }
            }
        });
        registerRxBusEvent(MainTabEvent.class, new SafeConsumer<MainTabEvent>() {
            @Override
            public void consume(MainTabEvent event) {
                if (event == null) {
                    return;
                }
                // map the requested tab id to a page index
                int index = 0;
                // Maps tab ids to fixed pager indices: 1001 goes to 1, 1003 to 2 and 1004 to 3.
                // Any other id goes to 0.
                switch (event.getTabId()) {
                    case 1001:
                        index = 1;
                        break;
                    case 1003:
                        index = 2;
                        break;
                    case 1004:
                        index = 3;
                        break;
                }
                viewPager.setCurrentItem(index);
            }
        });

        registerRxBusEvent(LoginStatusEvent.class, new SafeConsumer<LoginStatusEvent>() {
            @Override
            public void consume(LoginStatusEvent event) {
                refreshMakeMoneyReward();
            }
        });
        registerRxBusEvent(OnReceiveRewardEvent.class, new SafeConsumer<OnReceiveRewardEvent>() {
            @Override
            public void consume(OnReceiveRewardEvent event) {
                makeMoneyTest.receiveTimingReward();
            }
        });
        registerRxBusEvent(OnAppConfigEvent.class, new SafeConsumer<OnAppConfigEvent>() {
            @Override
            public void consume(OnAppConfigEvent onAppConfigEvent) {
                // The pager is rebuilt only when at least one flag differs from the value used to
                // build the current pager. onStartLoadData then creates a new adapter and replaces
                // the page listener.
                if (hasIslandTab != AppConfigManager.getInstance().isAvailable()
                        || hasActivityTab != AppConfigManager.getInstance().isJSActivityOn()
                        || hasSerialTab != AppConfigManager.getInstance().isNeedRefreshAd()) {
                    onStartLoadData();
                }
            }
        });
    }

    void refreshTab(int position, String from) {
        if (null == pagerAdapter) {
            return;
        }
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // from must be non-null. A value of "back_key" selects the first tracking label, and
            // any other value selects the second.
            String ttype = from.equals("back_key") ? "点返回按钮" : "点击icon";
            // The page at this position must implement RefreshPageListener; refreshing it also
            // tracks the page's title and the trigger label.
            RefreshPageListener mListener = (RefreshPageListener) pagerAdapter.getItem(position);
            if (mListener != null) {
                mListener.onRefreshPage();
                EventTracker.trackContextListEvent(getActivity(), "flow_refresh", EventTracker.toStringList(new String[]{"origin", "type"}), EventTracker.toList(new String[]{getTabTitle(position), ttype}));
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Clicks that come too quickly are still reported to the click tracker but open nothing.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.home_page_search_bar:
                openSearch(getActivity());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setCollapsed(boolean clearFocus) {
        if (host != null) {
            host.setCollapsed(clearFocus);
        }
    }

    @Override
    public void setExpanded(boolean clearFocus) {
        if (host != null) {
            host.setExpanded(clearFocus);
        }
    }

    /**
     * Does nothing if the fragment is not attached to an activity; otherwise it opens search and
     * tracks the click with the home page as its source.
     */
    private void openSearch(Activity activity) {
        if (activity != null) {
            SearchActivity.start(activity);
            EventTracker.trackSearchClick(activity, "首页");
        }
    }


}
