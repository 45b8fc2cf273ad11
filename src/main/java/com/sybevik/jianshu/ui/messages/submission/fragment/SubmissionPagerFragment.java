/*
 * Hosts two tabs of submission notices in a ViewPager joined to a TabLayout, each tab a
 * SubmissionDetailFragment driven by its own SubmissionDetailPresenter. newInstance stores the
 * submission id and unhandled count as arguments, and onAttach reads them back before initView
 * builds the pager. The page adapter then passes that id and a list type to each page's presenter.
 * When the unhandled count is positive, the second tab is selected first. onSwitchTheme re-styles
 * the root background, tab text colours and divider line for the current theme.
 */
package com.sybevik.jianshu.ui.messages.submission.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.ui.messages.submission.presenter.SubmissionDetailPresenter;
import com.google.android.material.tabs.TabLayout;

/**
 * 描述：采投稿通知页面
 */

public class SubmissionPagerFragment extends BaseJianShuFragment {

    /**
     * Read from the arguments in onAttach; only its sign is used, to choose which tab opens first.
     */
    private int unhandledCount;
    private long submissionId;


    @Override
    protected void loadData() {

    }

    @Override
    protected void initView(View rootView) {
        ViewPager viewPager = (ViewPager) getViewById(R.id.viewPager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewPager.setAdapter(new SubmissionPagerAdapter(getChildFragmentManager()));
        TabLayout tabLayout = (TabLayout)getViewById(com.obrovan.haruki.R.id.tab_layout);

        tabLayout.setupWithViewPager(viewPager);

        // Example: newInstance(id, 3) opens on index 1, the second title; a count of 0 or less
        // stays on index 0.
        if(unhandledCount > 0) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments() is dereferenced directly, so the fragment has to be created through
        // newInstance for the bundle and both keys to exist.
        submissionId = getArguments().getLong("KEY_ID");
        unhandledCount = getArguments().getInt("KEY_COUNT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getRootView(inflater, container, com.obrovan.haruki.R.layout.fragment_submission_detial);
    }

    public static SubmissionPagerFragment newInstance(long submissionId, int unhandledCount) {
        SubmissionPagerFragment fragment = new SubmissionPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_ID", submissionId);
        bundle.putInt("KEY_COUNT", unhandledCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME theme, TypedValue typedValue) {
        super.onSwitchTheme(theme, typedValue);

        View view;

        // Every attribute below is resolved against the context theme into the passed typedValue,
        // overwriting it each time.
        Resources.Theme mTheme = getContext().getTheme();

        view = getViewById(R.id.root);
        if (view != null) {
            mTheme.resolveAttribute(R.attr.common_bg_white_black, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }


        TabLayout tabLayout = (TabLayout)getViewById(com.obrovan.haruki.R.id.tab_layout);
        if(tabLayout != null) {
            mTheme.resolveAttribute(R.attr.text_color_2, typedValue, true);
            // The resource is loaded as a ColorStateList, so it can carry separate colours for
            // selected and unselected tabs.
            tabLayout.setTabTextColors(getResources().getColorStateList(typedValue.resourceId));
        }

        view = getViewById(R.id.line);
        if (view != null) {
            mTheme.resolveAttribute(R.attr.listview_divider, typedValue, true);
            view.setBackgroundResource(typedValue.resourceId);
        }

    }

    private class SubmissionPagerAdapter extends FragmentPagerAdapter {


        /**
         * The array's length sets the page count, and each index has a matching case in getItem.
         */
        private String[] titles = new String[] {"全部","未处理"};

        public SubmissionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                // Each page gets a new fragment plus a presenter whose constructor registers
                // itself on it through setPresenter; list type 1 routes that presenter to
                // loadByUser.
                case 0:
                    SubmissionDetailFragment detailFragment = SubmissionDetailFragment.createHistorySpan();
                    new SubmissionDetailPresenter(detailFragment, submissionId, 1);
                    return detailFragment;
                case 1:
                    SubmissionDetailFragment detailFragment1 = SubmissionDetailFragment.createHistorySpan();
                    // List type 2 routes this page's presenter to loadBySubmission with the same
                    // submission id.
                    new SubmissionDetailPresenter(detailFragment1, submissionId, 2);
                    return detailFragment1;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
