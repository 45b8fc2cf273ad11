/*
 * Hosts two tabs of blocked users in a ViewPager, built from BlackListFragment with type 1 and
 * type 2 and titled from string resources. onCreate sets the layout before initView, so the
 * toolbar, pager and TabLayout exist. initView titles the toolbar, hides the separator line, wires
 * the pager to the tabs and then widens the gap after the first tab. The adapter's title array
 * fixes the page count, so adding a tab means extending both the array and the position-to-type
 * switch.
 */
package com.sybevik.jianshu.ui.user.settings.blacklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.google.android.material.tabs.TabLayout;
import com.obrovan.haruki.R;

public class BlackListActivity extends BaseJianShuActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, BlackListActivity.class));
    }

    @Override
    protected void initView() {
        // The toolbar and separator ids come from com.sybevik.jianshu.R, while the pager and tab
        // ids come from the app's own R.
        Toolbar toolbar = (Toolbar) findViewById(com.sybevik.jianshu.R.id.toolbar);
        toolbar.setTitle(getString(R.string.blacklist_setting));
        findViewById(com.sybevik.jianshu.R.id.titlebar_separate_line).setVisibility(View.GONE);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new BlackListPagerAdapter(this,
                getSupportFragmentManager()));

        TabLayout mSlidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the tabs exist
        // before adjustTabMargins walks them.
        mSlidingTabLayout.setupWithViewPager(viewPager);

        adjustTabMargins(mSlidingTabLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initView();
    }

    @Override
    protected boolean isAutoSwitchTheme() {
        return true;
    }

    /**
     * Only index 0 is changed. The TabLayout's first child is its tab strip, and the first tab
     * inside it gets a 50dp right margin that separates it from the second tab. requestLayout then
     * applies the new margin.
     */
    private void adjustTabMargins(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i == 0) {
                ViewGroup firstTabOfTabLayout = ((ViewGroup) tabLayout.getChildAt(0));
                View tab = firstTabOfTabLayout.getChildAt(i);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                // 设置黑名单tab与 设置屏蔽作者tab的间距
                layoutParams.setMargins(0, 0, DeviceUiUtils.dpToPx(50.0F), 0);
                tab.requestLayout();
            }
        }
    }


    private class BlackListPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;

        BlackListPagerAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.titles = new String[]{context.getString(R.string.hei_ming_dan),
                    context.getString(R.string.has_shielded_author)};
        }

        @Override
        public Fragment getItem(final int position) {
            int type;
            switch (position) {
                case 0:
                    type = 1;
                    break;
                case 1:
                    type = 2;
                    break;
                default:
                    type = -1;
                    break;
            }

            return BlackListFragment.Companion.getInstance(type);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
