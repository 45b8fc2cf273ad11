/*
 * Hosts the discovery screen: a search icon and a tab strip over a pager of three child pages. The
 * fragment subscribes to two bus events in onAttach and drops them in onDetach; one refreshes the
 * visible page, the other moves the pager to the serial page. Views are built in onInitViews,
 * where the adapter creates the child pages and the tab strip is tied to the pager. applyTheme
 * recolours those views from theme attributes. Scroll requests arriving through IDiscoveryRefresh
 * are not handled here but forwarded to the host activity captured in onActivityCreated.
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

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.rxbus.events.JumpToSerialEvent;
import com.sybevik.jianshu.common.rxbus.events.TabPageEvent;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.TabLayoutUtils;
import com.sybevik.jianshu.core.manager.PageStateManager;
import com.sybevik.jianshu.jsvideo.VideoPlayerManager;
import com.sybevik.jianshu.serial.fragment.SerialFragment;
import com.sybevik.jianshu.ui.search.views.SearchActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.obrovan.jshulib.callback.IDiscoveryRefresh;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.EventBus;
import jianshu.foundation.bus.EventSubscriber;
import jianshu.foundation.util.Theme;

public class DiscoveryFragment extends BaseJianShuFragment implements View.OnClickListener, IDiscoveryRefresh {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView searchIcon;
    private String[] tabTitles;
    private DiscoveryPagerAdapter pagerAdapter;
    /**
     * Both handles are kept so that onDetach can unsubscribe them; without that, the bus would
     * keep calling into a detached fragment.
     */
    private Disposable tabPageSubscription, serialJumpSubscription;
    /**
     * The host through which scroll calls are forwarded; it is null until onActivityCreated runs,
     * so the scroll methods do nothing before then.
     */
    private IDiscoveryRefresh scrollHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tabPageSubscription = EventBus.getInstance().subscribe(TabPageEvent.class, new EventSubscriber() {

            @Override
            public void onEvent(Object o) {
                onTabPageEvent((TabPageEvent) o);
            }

            public void onTabPageEvent(TabPageEvent tabPageEvent) {
                // Only events with tab code 1 are handled, and nothing happens until initTabs has
                // created the pager and adapter; the event name chooses the label that
                // refreshCurrentTab records.
                if (tabPageEvent != null && tabPageEvent.getTabCode() == 1) {
                    if (viewPager != null && pagerAdapter != null) {
                        int index = viewPager.getCurrentItem();
                        pagerAdapter.refreshCurrentTab(index, tabPageEvent.getEventName());
                    }
                }
            }
        });
        serialJumpSubscription = EventBus.getInstance().subscribe(JumpToSerialEvent.class, new EventSubscriber() {

            @Override
            public void onEvent(Object o) {
                onJumpToSerialEvent((JumpToSerialEvent) o);
            }

            public void onJumpToSerialEvent(JumpToSerialEvent onJumpToSerialPageEvent) {
                if (viewPager != null) {
                    // Index 1 is the SerialFragment page, matching the order in which the
                    // adapter's constructor adds pages.
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // Released here to match the subscriptions made in onAttach; the fields are then nulled so
        // no stale handle remains.
        EventBus.getInstance().unsubscribe(tabPageSubscription);
        EventBus.getInstance().unsubscribe(serialJumpSubscription);
        tabPageSubscription = null;
        serialJumpSubscription = null;
        super.onDetach();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_discovery;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        scrollHost = (MainActivity) getActivity();
    }

    @Override
    protected void onInitViews(View rootView) {
        super.onInitViews(rootView);
        initSearch();
        initTabs();
    }

    private void initSearch() {
        searchIcon = (ImageView) findView(R.id.iv_search);
        searchIcon.setOnClickListener(this);
    }


    private void initTabs() {
        tabTitles = getResources().getStringArray(R.array.discovery_tab_titles);
        viewPager = (ViewPager) findView(R.id.vp_discovery);
        pagerAdapter = new DiscoveryPagerAdapter(getChildFragmentManager(), tabTitles);
        // A limit equal to the page count keeps the view of every page in place when switching
        // tabs, so no page is torn down and rebuilt.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findView(R.id.tl_discovery_tab);
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, which come from the
        // same array as the tabs added above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs with empty text are not tracked; the tab's text is sent as the value of the
                // title key.
                if (!TextUtils.isEmpty(tab.getText())) {
                    Analytics.trackEvent(getContext(), "click_discovery_top_tab", Analytics.buildKeys("title"), Analytics.buildValues(tab.getText().toString()));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        TabLayoutUtils.setIndicatorMargin(tabLayout,13,13);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any navigation happens.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_search:
                SearchActivity.launch(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void applyTheme(Theme.ThemeMode newTheme, TypedValue typedValue) {
        super.applyTheme(newTheme, typedValue);
        // Each attribute is resolved into the shared typedValue, and its resourceId is applied at
        // once because the next resolve overwrites it; views that are not found are skipped.
        Resources.Theme theme = getContext().getTheme();

        View divider = this.findView(R.id.discovery_divider);
        if (divider != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
            divider.setBackgroundResource(typedValue.resourceId);
        }

        ImageView img = (ImageView) this.findView(R.id.iv_search);
        if (img != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.icon_search, typedValue, true);
            img.setImageResource(typedValue.resourceId);
        }

        RelativeLayout relativeLayout = (RelativeLayout) this.findView(R.id.rl_title_bar);
        if (relativeLayout != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
            relativeLayout.setBackgroundResource(typedValue.resourceId);
        }

        if (tabLayout != null) {
            theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_2f_b1, typedValue, true);
            // Unselected text follows the theme, while the selected colour is the same fixed
            // resource in every theme.
            tabLayout.setTabTextColors(getResources().getColor(typedValue.resourceId), getResources().getColor(R.color.red_ea6f5a));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page pauses any playing video and reports the page as hidden; becoming
        // visible adds nothing here.
        if (!isVisibleToUser) {
            VideoPlayerManager.getInstance().pause();
            PageStateManager.onPageHidden();
        }
    }

    @Override
    public void scrollToTop(boolean refresh) {
        if (scrollHost != null) {
            scrollHost.scrollToTop(refresh);
        }
    }

    @Override
    public void scrollToTopSmooth(boolean refresh) {
        if (scrollHost != null) {
            scrollHost.scrollToTopSmooth(refresh);
        }
    }

    @Override
    public boolean canScrollUp() {
        // Without a host, this reports that the page cannot scroll up.
        return scrollHost != null && scrollHost.canScrollUp();
    }

    public class DiscoveryPagerAdapter extends FragmentPagerAdapter {

        /**
         * Pages are created once, in the order home, serial, collection. instantiateItem swaps in
         * the instances the pager actually shows, which is why refreshCurrentTab can call them directly.
         */
        private List<Fragment> fragments = new ArrayList<>();
        private String[] titles;

        /**
         * titles sets getCount, so the array must not have more entries than the three pages added
         * here, or getItem would index past the list.
         */
        DiscoveryPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;

            fragments.add(new HomePagerFragment());
            fragments.add(SerialFragment.newInstance());
            fragments.add(new DiscoveryCollectionFragment());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds for this position when
            // one exists, which may not be the one created in the constructor, for example after
            // state is restored.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array; with three titles, position 1 yields
            // the second title.
            return titles[position % titles.length];
        }

        void refreshCurrentTab(int index, String type) {
            // Out-of-range indexes are ignored; type must be non-null, because equals is called on
            // it.
            if (fragments == null || index < 0 || index >= fragments.size()) {
                return;
            }
            String label;
            // Only back_key selects the back-button label; every other event name gets the icon
            // label.
            if (type.equals("back_key")) {
                label = "点返回按钮";
            } else {
                label = "点击icon";
            }
            // Dispatch goes by the page's class rather than its index, so each page gets its own
            // refresh method and its own origin value in the tracked event.
            Fragment f = fragments.get(index);
            if (f != null) {
                if (f instanceof HomePagerFragment) {
                    ((HomePagerFragment) f).onRefresh();
                    Analytics.trackEvent(getActivity(), "flow_refresh", Analytics.buildKeys(new String[]{"origin", "type"}), Analytics.buildValues(new String[]{"发现页", label}));
                } else if (f instanceof SerialFragment) {
                    ((SerialFragment) f).refresh();
                    Analytics.trackEvent(getActivity(), "flow_refresh", Analytics.buildKeys(new String[]{"origin", "type"}), Analytics.buildValues(new String[]{"连载", label}));
                } else if (f instanceof DiscoveryCollectionFragment) {
                    ((DiscoveryCollectionFragment) f).refresh();
                    Analytics.trackEvent(getActivity(), "flow_refresh", Analytics.buildKeys(new String[]{"origin", "type"}), Analytics.buildValues(new String[]{"专题", label}));
                }
            }
        }
    }
}
