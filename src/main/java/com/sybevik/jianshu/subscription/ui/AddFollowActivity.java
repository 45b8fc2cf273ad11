/*
 * A screen with two tabs, "专题" and "用户", each a follow-list fragment, linked through a ViewPager
 * and a TabLayout. A search icon in the title bar opens Search4SubscriptionAc. The activity is
 * started for a result, and any result code from an activity it starts becomes its own result
 * code.
 */
package com.sybevik.jianshu.subscription.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.s;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.fragment.FollowListFragment;
import com.sybevik.jianshu.util.LogUtils;
import com.obrovan.haruki.R;

public class AddFollowActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static void start(Activity activity) {
        Intent i = new Intent(activity, AddFollowActivity.class);
        // The caller receives this activity's result in its onActivityResult under request code
        // 2330.
        activity.startActivityForResult(i, 2330);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_follow);
        initViews();
    }

    private void initViews(){
        initSearchIcon();
        tabLayout = (TabLayout) findViewById(R.id.tb);
        viewPager = (ViewPager) findViewById(R.id.vp);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initSearchIcon(){
        // titleBar comes from BaseActivity; when it is null, no search icon is added.
        if(titleBar != null){
            View searchView = titleBar.addIconMenu(R.drawable.search_icon, R.id.menu_search);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Search4SubscriptionAc.start(AddFollowActivity.this);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(this, "---onActivityResult--- requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        // Only the code is passed on, without the data intent. The caller gets it when this
        // activity later finishes.
        setResult(resultCode);
    }

    /**
     * The page count and titles come from pageTitles, so that array and the position switch below
     * must stay in step.
     */
    private class TabPagerAdapter extends s {

        private String[] pageTitles = new String[]{"专题", "用户"};

        public TabPagerAdapter(p fm) {
            super(fm);
        }

        @Override
        public k a(int postion) {
            FollowListFragment fragment = null;
            // Positions other than 0 and 1 would leave fragment null; getCount() limits positions
            // to the two titles.
            switch (postion) {
                case 0:
                    fragment = CollectionFollowFragment.newInstance();
                    break;
                case 1:
                    fragment = UserFollowFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }
    }
}
