/*
 * Supplies the two pages of the group center pager, a discover page and a path page. Each page's
 * title comes from a parallel list at the same index.
 */
package com.sybevik.jianshu.ui.home.main.group.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.obrovan.wireless.group.home.fragment.GroupCenterDiscoverFragment
import com.obrovan.wireless.group.home.fragment.GroupCenterPathFragment

class GroupCenterPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    companion object {
        const val CONST_GROUP_DISCOVER = "发现小岛"
        const val CONST_GROUP_PATH = "我的足迹"
    }

    private val mTitles = listOf(CONST_GROUP_DISCOVER, CONST_GROUP_PATH)

    /**
     * Both fragments are built once, when the adapter is created, and getItem returns these same
     * instances. The count comes from this list, so mTitles must stay the same length or
     * getPageTitle will index out of range.
     */
    private val mFragmentList = listOf<LazyLoadFragment>(
        GroupCenterDiscoverFragment.newInstance(),
        GroupCenterPathFragment.newInstance()
    )

    override fun getCount(): Int {
        return mFragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mTitles[position]
    }
}
