/*
 * Supplies a view pager with one AllGroupsFragment per category in mTabs, keyed by that category's
 * id; the pager has no pages until mTabs is set.
 */
package com.obrovan.wireless.group.recommend.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sybevik.jianshu.core.http.models.GroupCategoryInfo
import com.obrovan.wireless.group.recommend.AllGroupsFragment

class GroupCategoryListAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager) {

    var mTabs: MutableList<GroupCategoryInfo>? = null

    override fun getCount() = mTabs?.size ?: 0

    /**
     * Category id 0 is passed when mTabs is null or the entry has no id.
     */
    override fun getItem(position: Int): Fragment = AllGroupsFragment.newInstance(mTabs?.get(position)?.categoryId ?: 0)
}
