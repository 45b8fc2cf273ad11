/*
 * Hosts the tabbed search results: initView builds a ViewPager whose adapter creates six result
 * fragments, one per title, and binds the TabLayout to that pager. The mFragments list is shared
 * by the adapter and updateSearchKeyWord, so the adapter must exist before a keyword update can
 * reach any page. On a new keyword, every page gets the keyword and calls resetHasLoadData. The
 * pager then jumps to the first page, and only that page is told to search at once.
 */
package com.obrovan.wireless.search.searchresult

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.sybevik.jianshu.common.util.TabSpacingUtil
import com.google.android.material.tabs.TabLayout
import com.obrovan.search.R
import com.obrovan.wireless.search.BaseSearchResultFragment
import com.obrovan.wireless.search.searchbook.SearchBookFragment
import com.obrovan.wireless.search.searchcollection.SearchingCollectionFragment
import com.obrovan.wireless.search.searchnotebook.SearchingNotebookFragment
import com.obrovan.wireless.search.searchuser.SearchingUserFragment

class SearchResultManagerFragment : BaseSearchResultFragment() {
    private var mTabLayout: TabLayout? = null

    private var mRootView: View? = null

    private var viewPager: ViewPager? = null

    /**
     * The adapter's init fills this in title order, and instantiateItem keeps it pointing at the
     * live instances; index 0 holds the SearchResultMainFragment page.
     */
    private val mFragments = ArrayList<BaseSearchResultFragment>()
    /**
     * Six titles, one per page; the adapter's page count comes from this array, so it must stay
     * the same length as mFragments.
     */
    private val mTitles = arrayOf("综合", "用户", "专题", "小岛", "文集", "连载")

    private lateinit var mViewPagerAdapter: SearchResultFragmentAdapter


    companion object {
        fun newInstance(keyWord: String): SearchResultManagerFragment {
            val searchResultFragment = SearchResultManagerFragment()
            val bundle = Bundle()
            bundle.putString("searchKeyWord", keyWord)
            searchResultFragment.arguments = bundle
            return searchResultFragment
        }
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        TODO("not implemented")
    }

    override fun getReplaceableViewId(): Int {
        return R.id.search_result_ly
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    override fun onStartLoadData() {

    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        mRootView = rootView

        viewPager = rootView?.findViewById(R.id.viewpager)

        mViewPagerAdapter = SearchResultFragmentAdapter(mSearchKeyword, this@SearchResultManagerFragment.childFragmentManager)
        viewPager?.adapter = mViewPagerAdapter
        // Keeps up to four pages on each side of the current one alive, so switching among the six
        // tabs rarely recreates a page.
        viewPager?.offscreenPageLimit = 4
        mTabLayout = rootView?.findViewById(R.id.search_result_tablayout)

        for (title in mTitles) {
            mTabLayout?.addTab(mTabLayout?.newTab()!!.setText(title))
        }


        mTabLayout?.setupWithViewPager(viewPager)
        TabSpacingUtil.setTabMarginsLater(mTabLayout, 15, 15)
    }

    override fun updateSearchKeyWord(keyWord: String) {
        // Any exception, such as indexing mFragments[0] before initView has created the adapter,
        // is printed and swallowed, and the update then does nothing further.
        try {
            // Every page receives the keyword and resetHasLoadData, but only the first page is
            // searched immediately below.
            for (baseSearchResultFragment in mFragments) {
                baseSearchResultFragment.updateSearchKeyWord(keyWord)

                baseSearchResultFragment.resetHasLoadData()
            }

            //重置所有fragment,只要再回到综合就能正确刷新了
            viewPager?.setCurrentItem(0, false)
            (mFragments[0] as SearchResultMainFragment).search(keyWord)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Built with the child fragment manager, so the pages belong to this fragment rather than to
     * the activity. The init block adds one fragment per title in the same order as mTitles.
     */
    inner class SearchResultFragmentAdapter(searchKeyword: String?, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        init {
            mFragments.add(SearchResultMainFragment.newInstance(searchKeyword))
            mFragments.add(SearchingUserFragment.newInstance(searchKeyword))
            mFragments.add(SearchingCollectionFragment.newInstance(searchKeyword))
            mFragments.add(SearchResultGroupFragment.newInstance(searchKeyword))
            mFragments.add(SearchingNotebookFragment.newInstance(searchKeyword))
            mFragments.add(SearchBookFragment.getInstance(searchKeyword))
        }

        override fun getCount(): Int {
            return mTitles.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        /**
         * FragmentPagerAdapter may return a fragment the manager already holds instead of the one
         * from getItem. Storing it back in mFragments keeps keyword updates aimed at the instance
         * actually shown.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            mFragments[position] = fragment as BaseSearchResultFragment
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The modulo keeps any position inside the array; for example, position 7 with six
            // titles gives index 1.
            return mTitles[position % mTitles.size]
        }
    }
}
