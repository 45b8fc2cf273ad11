package com.obrovan.wireless.search.searchuser;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.obrovan.search.R;
import com.obrovan.wireless.search.BaseSearchResultFragment;
import com.obrovan.wireless.search.searchcollection.SearchingCollectionFragment;


/**
 * 搜索关注的对象：用户、专题两个结果页
 */
public class SearchUserCollectionFragment extends BaseJianShuFragment {

    private final String[] titles = {"用户", "专题"};
    private BaseSearchResultFragment[] pages;
    private ViewPager viewPager;

    public static SearchUserCollectionFragment newInstance(String key) {
        SearchUserCollectionFragment fragment = new SearchUserCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        String key = getArguments().getString("key");
        pages = new BaseSearchResultFragment[]{SearchingUserFragment.newInstance(key), SearchingCollectionFragment.newInstance(key)};
        viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BaseSearchResultFragment page = (BaseSearchResultFragment) super.instantiateItem(container, position);
                pages[position] = page;
                return page;
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = rootView.findViewById(R.id.search_result_tablayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Both pages take the new key; the shown page loads it now, the other when it is shown.
     */
    public void search(String key) {
        for (BaseSearchResultFragment page : pages) {
            page.updateSearchKeyWord(key);
            page.resetHasLoadData();
        }
        pages[viewPager.getCurrentItem()].setUserVisibleHint(true);
    }
}
