/*
 * Hosts the discovery screen: a search icon above a TabLayout bound to a ViewPager of three child
 * pages, in order collection, serial stories and an embedded H5 page. initView builds the search
 * entry and then the tabs and pager. onAttach registers two RxBus listeners that act on the pager
 * once it exists: a refresh event for tab index 1 makes the visible child scroll to top and
 * refresh, and a jump event switches to page 1. The install channel decides which serial fragment
 * fills page 1 and, for one channel, whether that page opens first. Theme switches re-resolve
 * attributes for the divider, search icon, title bar and tab text colours.
 */
package com.sybevik.jianshu.ui.discovery.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxbus.events.JumpToSerialPageEvent;
import com.sybevik.jianshu.common.rxbus.events.RefreshTabPageEvent;
import com.sybevik.jianshu.common.util.ClickDebouncer;
import com.sybevik.jianshu.common.util.TabLayoutHelper;
import com.sybevik.jianshu.core.constants.UrlConstants;
import com.sybevik.jianshu.ui.h5.H5Fragment;
import com.sybevik.jianshu.ui.search.views.SearchActivity;
import com.sybevik.jianshu.ui.serial.fragment.ChannelSerialFragment;
import com.sybevik.jianshu.ui.serial.fragment.SerialFragment;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.analytics.TrackingHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.rxbus.EventSubscriber;
import jianshu.foundation.util.ChannelUtil;

public class DiscoveryPageMainFragment extends BaseJianShuFragment implements View.OnClickListener {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Loaded from the discovery_tab_titles array; its length sets both the adapter's page count
     * and the pager's offscreen limit.
     */
    private String[] mTitles;
    private ImageView ivSearch;
    private DiscoveryFragmentAdapter discoveryFragmentAdapter;
    /**
     * Compared with ChannelUtil.getChannel(); on a match, page 1 holds ChannelSerialFragment and
     * is selected when the tabs are set up.
     */
    private static final String CHANNEL_TOUTIAO = "toutiao-cpd";
    public static DiscoveryPageMainFragment newInstance() {
        Bundle args = new Bundle();
        DiscoveryPageMainFragment fragment = new DiscoveryPageMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //注册RxBus
        registerRxBusEvent(RefreshTabPageEvent.class, new EventSubscriber<RefreshTabPageEvent>() {
            @Override public void onEvent(RefreshTabPageEvent tabPageEvent) {
                // The null checks below also cover events that arrive before setTabsAndViewPager
                // has created the pager and adapter, since both fields stay null until then.
                if (tabPageEvent == null) {
                    return;
                }
                if (tabPageEvent.getTabIndex() == 1) {
                    if (mViewPager != null && discoveryFragmentAdapter != null) {
                        int currentPosition = mViewPager.getCurrentItem();
                        // Refreshes whichever page is showing; the event name is passed on only to
                        // choose the tracking label.
                        discoveryFragmentAdapter.refreshCurrentShowFragment(currentPosition, tabPageEvent.getEventName());
                    }
                }
            }
        });
        registerRxBusEvent(JumpToSerialPageEvent.class, new EventSubscriber<JumpToSerialPageEvent>() {
            @Override
            public void onEvent(JumpToSerialPageEvent onJumpToSerialPageEvent) {
                // Index 1 is the serial page, following the order of the adapter's fragment list.
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(1);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_discovery;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override protected void initView(View rootView) {
        super.initView(rootView);

        setSearch();
        setTabsAndViewPager();
    }

    private void setSearch() {
        ivSearch = getViewById(R.id.iv_search);
        ivSearch.setOnClickListener(this);
    }

    private void setTabsAndViewPager() {
        mTitles = getResources().getStringArray(R.array.discovery_tab_titles);
        mViewPager = getViewById(R.id.vp_discovery);

        // The child fragment manager makes this fragment, not the activity, own the pages.
        discoveryFragmentAdapter = new DiscoveryFragmentAdapter(getChildFragmentManager(), mTitles);
        // An offscreen limit equal to the page count keeps every page attached once created; with
        // 3 titles, all three pages stay alive while the user swipes between them.
        mViewPager.setOffscreenPageLimit(mTitles.length);
        mViewPager.setAdapter(discoveryFragmentAdapter);

        mTabLayout = getViewById(R.id.tl_discovery_tab);

        for (String mTitle : this.mTitles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(mTitle));
        }
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            @SensorsDataInstrumented
            public void onTabSelected(TabLayout.Tab tab) {
                // The title is tracked only when it is non-empty, but the SensorsData call below
                // runs on every selection.
                if (!TextUtils.isEmpty(tab.getText())) {
                    TrackingHelper.trackEvent(getContext(), "click_discovery_top_tab", TrackingHelper.buildParamKeys(new String[]{"title"}), TrackingHelper.buildParamValues(new String[]{tab.getText().toString()}));
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        TabLayoutHelper.setIndicatorMargin(mTabLayout, 13, 13);

        if (CHANNEL_TOUTIAO.equals(getChannel())) {//头条渠道，默认展示连载；由于上面进行了FragmentAdapter的创建，tab也都已经创建好了，因此可以直接切换
            mViewPager.setCurrentItem(1);
        }
    }

    @Override @SensorsDataInstrumented public void onClick(View v) {
        // A fast repeated tap skips the search launch, yet the click tracking after the if still
        // records it.
        if (!ClickDebouncer.isFastDoubleClick()) {
            int id = v.getId();
            switch (id) {
                case R.id.iv_search:
                    TrackingHelper.trackSearchEntry(getActivity(), "发现");
                    SearchActivity.launch(getActivity());
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue value) {
        super.onSwitchTheme(themeEnum, value);
        // A single TypedValue is reused, so each resolveAttribute must come directly before the
        // line that reads its resourceId, or a view would get another attribute's resource.
        Resources.Theme theme = getContext().getTheme();
        View fragView = getViewById(R.id.discovery_divider);
        // Each view is looked up afresh and null-checked, so a missing view skips only its own
        // update.
        if (fragView != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, value, true);
            fragView.setBackgroundResource(value.resourceId);
        }
        ImageView imageView = getViewById(R.id.iv_search);
        if (imageView != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.icon_search, value, true);
            imageView.setImageResource(value.resourceId);
        }
        RelativeLayout relativeLayout = getViewById(R.id.rl_title_bar);
        if (relativeLayout != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, value, true);
            relativeLayout.setBackgroundResource(value.resourceId);
        }
        if (mTabLayout != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, value, true);
            // The unselected text colour follows the theme; the selected colour is the same fixed
            // red in every theme.
            mTabLayout.setTabTextColors(getResources().getColor(value.resourceId), getResources().getColor(R.color.red_ea6f5a));
        }
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Read on every call rather than cached; both the initial tab selection and the adapter's
     * choice of page 1 depend on it.
     */
    private String getChannel() {
        return ChannelUtil.getChannel();
    }

    /**
     * Pager adapter over a fixed list of three fragments built in its constructor. instantiateItem
     * swaps in whichever instance the FragmentManager actually attached, so
     * refreshCurrentShowFragment reaches the fragment on screen.
     */
    public class DiscoveryFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragmentList = new ArrayList<>();

        private String[] mTitles;

        DiscoveryFragmentAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            mTitles = titles;
            mFragmentList.add(DiscoveryCollectionFragment.newInstance());
            // Page 1 depends on the channel: toutiao-cpd gets ChannelSerialFragment and every
            // other channel gets SerialFragment. refreshCurrentShowFragment handles both types.
            mFragmentList.add(CHANNEL_TOUTIAO.equals(getChannel())?
                    ChannelSerialFragment.Companion.newInstance():SerialFragment.newInstance());
            mFragmentList.add(H5Fragment.newInstance(UrlConstants.DISCOVERY_H5_URL, false, false));
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment the FragmentManager restored, for example
            // after recreation, without calling getItem; storing it keeps the list pointing at the
            // live instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // getItem indexes mFragmentList with these positions, so the titles array and the
            // fragment list must have the same length.
            return mTitles == null ? 0 : mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; for example, position 4 with 3 titles
            // reads title 1.
            return mTitles[position % mTitles.length];
        }

        void refreshCurrentShowFragment(int position, String eventName) {
            // Positions outside the list, such as -1, or 3 when there are three fragments, are
            // ignored.
            if (mFragmentList == null || position < 0 || position >= mFragmentList.size()) {
                return;
            }

            // Only the event name back_key is labelled as a back press; any other name is recorded
            // as an icon tap.
            String type = "点返回按钮";
            if (!eventName.equals("back_key")) {
                type = "点击icon";
            }

            Fragment fragment = mFragmentList.get(position);
            // The H5 page at index 2 matches none of the branches, so a refresh event there does
            // nothing.
            if (fragment != null) {
                // Both serial fragment types report origin 连载, and the collection page reports 专题.
                if (fragment instanceof SerialFragment) {
                    ((SerialFragment) fragment).scrollToTopAndRefresh();
                    TrackingHelper.trackEvent(getActivity(), "flow_refresh", TrackingHelper.buildParamKeys(new String[]{"origin", "type"}),
                            TrackingHelper.buildParamValues(new String[]{"连载", type}));

                } else if (fragment instanceof DiscoveryCollectionFragment) {
                    ((DiscoveryCollectionFragment) fragment).scrollToTopAndRefresh();
                    TrackingHelper.trackEvent(getActivity(), "flow_refresh", TrackingHelper.buildParamKeys(new String[]{"origin", "type"}),
                            TrackingHelper.buildParamValues(new String[]{"专题", type}));
                } else if (fragment instanceof ChannelSerialFragment){
                    ((ChannelSerialFragment) fragment).scrollToTopAndRefresh();
                    TrackingHelper.trackEvent(getActivity(), "flow_refresh", TrackingHelper.buildParamKeys(new String[]{"origin", "type"}),
                            TrackingHelper.buildParamValues(new String[]{"连载", type}));

                }
            }
        }
    }
}
