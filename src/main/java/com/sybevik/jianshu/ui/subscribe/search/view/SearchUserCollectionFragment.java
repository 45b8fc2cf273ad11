/*
 * Hosts two tabbed result lists, users and collections, for one search query passed in through the
 * fragment arguments. initView wires a ViewPager to a TabLayout and reuses any tab fragments the
 * child FragmentManager already holds, creating new ones otherwise. It then builds one
 * SearchPresenter per tab for the same key, pairing the user list with UserRepository and the
 * collection list with CollectionRepository. forceQuery sends a new query to both presenters, and
 * theme switches recolour the tab bar, tab text and divider from theme attributes.
 */
package com.sybevik.jianshu.ui.subscribe.search.view;

import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.ui.subscribe.search.SearchContract;
import com.sybevik.jianshu.ui.subscribe.search.repository.CollectionRepository;
import com.sybevik.jianshu.ui.subscribe.search.repository.UserRepository;
import com.sybevik.jianshu.ui.subscribe.search.presenter.SearchPresenter;
import com.obrovan.haruki.R;

public class SearchUserCollectionFragment extends BaseJianShuFragment {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private SearchUserFragment mSearchUserFragment;
    private SearchCollectionFragment mSearchCollectionFragment;

    private SearchContract.Presenter mSearchUserPresenter;
    private SearchContract.Presenter mSearchCollectionPresenter;

    public static SearchUserCollectionFragment newInstance(String query) {
        SearchUserCollectionFragment f = new SearchUserCollectionFragment();
        Bundle data = new Bundle();
        // The query is stored under "key", the same name initView reads back.
        data.putString("key", query);
        f.setArguments(data);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getRootView(inflater, container, R.layout.fragment_search_collection_user);
    }

    @Override
    protected void initView(View rootView) {
        mTabLayout = (TabLayout) getViewById(R.id.tb);
        mViewPager = (ViewPager) getViewById(com.sybevik.jianshu.R.id.viewPager);
        // getItem reads the two fragment fields assigned further down, so the pager must not ask
        // for items before this method has set them.
        mViewPager.setAdapter(new IndicatorAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);

        // getArguments is null unless the fragment was created through newInstance, which would
        // make this line throw.
        final String key = getArguments().getString("key");
        // After recreation, FragmentPagerAdapter reuses the fragments already in the child
        // FragmentManager instead of calling getItem again. Looking them up here attaches the
        // presenters to the fragments actually on screen rather than to unused new copies.
        mSearchUserFragment = findRestoredChild(SearchUserFragment.class);
        if (mSearchUserFragment == null) {
            mSearchUserFragment = SearchUserFragment.newInstance();
        }
        // A fresh presenter is built on every initView, bound to the query key from the arguments.
        mSearchUserPresenter = new SearchPresenter(key, UserRepository.getInstance(), mSearchUserFragment);
        mSearchCollectionFragment = findRestoredChild(SearchCollectionFragment.class);
        if (mSearchCollectionFragment == null) {
            mSearchCollectionFragment = SearchCollectionFragment.newInstance();
        }
        mSearchCollectionPresenter = new SearchPresenter(key, CollectionRepository.getInstance(), mSearchCollectionFragment);
    }

    /**
     * Returns the first child whose class is exactly type, so subclasses do not match. Null
     * entries are skipped, and null is returned when nothing matches.
     */
    private <T extends Fragment> T findRestoredChild(Class<T> type) {
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child != null && child.getClass() == type) {
                return type.cast(child);
            }
        }
        return null;
    }

    @Override
    protected void loadData() {

    }

    private class IndicatorAdapter extends FragmentPagerAdapter {

        /**
         * The title order must match getItem: index 0 is users and index 1 is collections.
         */
        private final String[] title = {"用户", "专题"};

        public IndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 returns the collection list, which is correct only while
            // getCount is 2.
            return position == 0 ? mSearchUserFragment : mSearchCollectionFragment;
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);

        Resources.Theme theme = getContext().getTheme();
        // Every attribute is resolved into the shared typedValue, so each resourceId must be used
        // before the next resolveAttribute overwrites it.
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.color_f4_3a, typedValue, true);
        mTabLayout.setBackgroundResource(typedValue.resourceId);

        theme.resolveAttribute(com.sybevik.jianshu.R.attr.text_color_2, typedValue, true);
        // setTabTextColors takes the normal colour first, so this resolved text colour applies to
        // unselected tabs and the fixed theme colour to the selected tab.
        int selectedTabColor = getContext().getResources().getColor(typedValue.resourceId);
        final int tabSelColor = getContext().getResources().getColor(com.sybevik.jianshu.R.color.theme_color);
        mTabLayout.setTabTextColors(selectedTabColor, tabSelColor);

        theme.resolveAttribute(com.sybevik.jianshu.R.attr.listview_divider, typedValue, true);
        View divider = getViewById(com.sybevik.jianshu.R.id.divider);
        divider.setBackgroundResource(typedValue.resourceId);
    }

    /**
     * Both presenters receive the new key, and they exist only after initView has run.
     */
    public void forceQuery(String key) {
        mSearchUserPresenter.search(key);
        mSearchCollectionPresenter.search(key);
    }

}
