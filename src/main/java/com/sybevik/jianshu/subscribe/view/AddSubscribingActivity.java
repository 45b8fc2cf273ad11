/*
 * Screen with two tabbed pages, a topic list and a user list, plus a title-bar search icon that
 * opens Search4SubscriptionAc. It is started for a result, and whenever an activity result comes
 * back to it, it copies that result code into its own result for its caller.
 */
package com.sybevik.jianshu.subscribe.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.u;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.fragment.BaseFragment;
import com.sybevik.jianshu.subscribe.ui.Search4SubscriptionAc;
import com.sybevik.jianshu.subscribe.ui.TopicFragment;
import com.sybevik.jianshu.subscribe.ui.UserFragment;
import com.obrovan.haruki.R;

public class AddSubscribingActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Starts this screen with request code 1 and a "secret" extra read from the application, so
     * the caller's onActivityResult receives the result code set here.
     */
    public static void launch(Activity activity) {
        Intent i = new Intent(activity, AddSubscribingActivity.class);
        String fakeSecret = JSMainApplication.getSecret();
        i.putExtra("secret", fakeSecret);
        activity.startActivityForResult(i, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_follow);
        initTabs();
    }

    private void initTabs() {
        // The search icon is added first, and only if the base activity provides a title bar.
        initSearchIcon();
        tabLayout = (TabLayout) findViewById(R.id.tb);
        viewPager = (ViewPager) findViewById(R.id.vp);

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        getScrollLayout().setScrollChild(viewPager);
        // Bound after the adapter is set so the TabLayout builds one tab per page, titled by
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initSearchIcon() {
        if (titlebar != null) {
            View searchView = titlebar.addIconMenu(R.drawable.search_icon, R.id.menu_search);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Search4SubscriptionAc.start(AddSubscribingActivity.this);
                }
            });
        }
    }

    /**
     * Copies only the result code, without the data Intent and without calling the base method;
     * the screen stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode);
    }

    private class TabPagerAdapter extends u {
        /**
         * Titles for pages 0 and 1; their count drives getCount, keeping pages and titles in step.
         */
        private String[] titles = {"专题", "用户"};

        public TabPagerAdapter(r fm) {
            super(fm);
        }

        @Override
        public m a(int position) {
            // Position 0 gives a TopicFragment and 1 a UserFragment; any other position would
            // return null, which getCount's limit of two prevents.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = TopicFragment.newInstance();
                    break;
                case 1:
                    fragment = UserFragment.newInstance();
                    break;
            }
            return fragment;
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
