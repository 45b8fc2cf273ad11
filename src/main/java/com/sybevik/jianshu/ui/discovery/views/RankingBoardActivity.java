/*
 * Shows a three-page ranking screen. A ViewPager holds article-list fragments, each built from a
 * SortRB with its own id, and a TabLayout takes its tab labels from the pager's page titles.
 * Callers open the screen through start, which stores an optional type string in the intent.
 * onCreate reads that string back, builds the views, and only then moves the pager to the matching
 * page.
 */
package com.sybevik.jianshu.ui.discovery.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.core.http.models.SortRB;
import com.obrovan.haruki.R;

public class RankingBoardActivity extends BaseActivity3 implements View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Null or empty when the launching intent carried no "initial_type" extra.
     */
    private String initialType;

    /**
     * The string s goes under the same "initial_type" key that readInitialType reads, so the two
     * keys must stay identical.
     */
    public static void start(Context context, String s) {
        Intent intent = new Intent(context, RankingBoardActivity.class);
        intent.putExtra("initial_type", s);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rankingboard);
        readInitialType();
        initView();
        // This runs after initView because setCurrentItem needs the adapter to be set already.
        // Called earlier, the selection would have no pages to choose from.
        selectInitialTab();
    }

    private void selectInitialTab() {
        // A missing or empty type leaves the pager on its default first page. An unrecognised
        // value such as "yearly" falls through the switch and also changes nothing.
        if (TextUtils.isEmpty(initialType)) {
            return;
        }
        // Positions 0, 1 and 2 here must line up with the page order used in the adapter's getItem
        // and getPageTitle.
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

    private void readInitialType() {
        initialType = getIntent().getStringExtra("initial_type");
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.ranking_viewpager);
        // The adapter creates each page's fragment on demand. The three pages differ only in the
        // SortRB id handed to GeneralArticleListFragment.newInstance.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                SortRB sortRB = new SortRB();
                switch (position) {
                    case 0:
                        sortRB.id = 53;
                        fragment = GeneralArticleListFragment.newInstance(sortRB);
                        break;
                    case 1:
                        sortRB.id = 54;
                        fragment = GeneralArticleListFragment.newInstance(sortRB);
                        break;
                    case 2:
                        sortRB.id = 55;
                        fragment = GeneralArticleListFragment.newInstance(sortRB);
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // The count of three matches the three cases in getItem, getPageTitle and
                // selectInitialTab. Adding a page means changing all four places together.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Each page title becomes the label of the tab at the same position.
                String title = null;
                switch (position) {
                    case 0:
                        title = "24H\u70ed\u95e8";
                        break;
                    case 1:
                        title = "7\u65e5\u70ed\u95e8";
                        break;
                    case 2:
                        title = "30\u65e5\u70ed\u95e8";
                        break;
                }
                return title;
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.ranking_tablayout);
        // Creates one tab per adapter page, labelled from getPageTitle, and keeps tab taps and
        // page swipes in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // Only the back view registers this listener, so its id is the only case handled.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }
}
