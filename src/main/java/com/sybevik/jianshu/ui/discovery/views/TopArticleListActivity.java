/*
 * Shows a ranking screen of three tabs, each a TopArticleListFragment for one sort id and title,
 * in a ViewPager tied to a TabLayout. start opens it on the first tab, while startWithType puts a
 * type string in the intent. onCreate reads that string and, after initView has built the pager,
 * turns it into a tab selection. The title bar's navigation view acts as back.
 */
package com.sybevik.jianshu.ui.discovery.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.core.http.models.SortRB;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TopArticleListActivity extends BaseJianShuActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public static void start(Context context) {
        Intent intent = new Intent(context, TopArticleListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Intent extra key for the type string that onCreate reads and passes to selectTabByType.
     */
    private static final String KEY_TYPE = "initial_type";

    public static void startWithType(Context context, String initialType) {
        Intent intent = new Intent(context, TopArticleListActivity.class);
        intent.putExtra(KEY_TYPE, initialType);
        context.startActivity(intent);
    }


    private void selectTabByType(String initialType) {
        // Null or empty types, and any value other than the three below, leave the pager on its
        // default page. Example: "weekly" selects position 1, the tab titled 7日热门 whose fragment
        // is built with sort id 54.
        if (TextUtils.isEmpty(initialType)) return;
        switch (initialType) {
            case "daily":
                viewPager.setCurrentItem(0);
                break;
            case "weekly":
                viewPager.setCurrentItem(1);
                break;
            case "monthly":
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    protected void initView() {
        // Each viewId and build sequence applies the listed styling to one view; the view build
        // returns is not needed here.
        mViewBuilder.viewId(R.id.title_root);
        mViewBuilder.defaultBackground();
        mViewBuilder.build();
        mViewBuilder.viewId(com.obrovan.haruki.R.id.ranking_tablayout);
        mViewBuilder.defaultBackground();
        mViewBuilder.build();
        mViewBuilder.viewId(R.id.titlebar_navigation_title);
        mViewBuilder.textColor(R.attr.text_color_1);
        mViewBuilder.build();
        mViewBuilder.viewId(com.obrovan.haruki.R.id.ranking_divider);
        mViewBuilder.backgroundColor(R.attr.separate_line_color);
        mViewBuilder.build();
        findViewById(R.id.titlebar_navigation).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(com.obrovan.haruki.R.id.ranking_viewpager);
        // getItem and getPageTitle repeat the same three titles, so they must be changed together
        // for each tab's label to match its fragment's sort name.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                SortRB sort = new SortRB();
                switch (position) {
                    case 0:
                        sort.id = 53L;
                        sort.name = "24H热门";
                        fragment = TopArticleListFragment.newInstance(sort);
                        break;
                    case 1:
                        sort.id = 54L;
                        sort.name = "7日热门";
                        fragment = TopArticleListFragment.newInstance(sort);
                        break;
                    case 2:
                        sort.id = 55L;
                        sort.name = "30日热门";
                        fragment = TopArticleListFragment.newInstance(sort);
                        break;
                }
                // Any position outside 0 to 2 yields null; the count of 3 below keeps the pager
                // within that range.
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = null;
                switch (position) {
                    case 0:
                        title = "24H热门";
                        break;
                    case 1:
                        title = "7日热门";
                        break;
                    case 2:
                        title = "30日热门";
                        break;
                }
                return title;
            }
        });
        tabLayout = (TabLayout) findViewById(com.obrovan.haruki.R.id.ranking_tablayout);
        // Tabs take their labels from getPageTitle and switch pages in step with the pager.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Only the navigation view leads back, but the click is passed to the analytics helper for
        // every view.
        if (id == R.id.titlebar_navigation) {
            onBackPressed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and selectTabByType must
        // follow initView because it needs the pager and its adapter.
        setContentView(com.obrovan.haruki.R.layout.activity_rankingboard);
        String type = getIntent().getStringExtra(KEY_TYPE);
        initView();
        selectTabByType(type);
    }
}
