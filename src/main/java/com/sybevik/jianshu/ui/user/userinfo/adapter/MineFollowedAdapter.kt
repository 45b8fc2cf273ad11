/*
 * Supplies the four pages of a followed-items pager, one per entry in mTitle, creating each page's
 * fragment on first request and keeping it in a field. getItem creates and caches the fragments.
 * getPageTitle reads the same array that sets the page count. getIndividualFragment hands back the
 * cached list fragments by their type code, so it only returns non-null once the pager has
 * requested that page.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.ui.user.userinfo.fragment.CommonFollowedFragment
import com.obrovan.wireless.group.my.group.MyFollowedGroupFragment

import jianshu.foundation.util.ParseUtil2

class MineFollowedAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getCount() = mTitle.size
    /**
     * Its size sets the page count and its order must match the position cases in getItem.
     */
    private val mTitle = arrayOf("用户", "专题", "小岛", "文集")
    private var mUserFragment: CommonFollowedFragment? = null
    private var mCollectionFragment: CommonFollowedFragment? = null
    private var mNotebookFragment: CommonFollowedFragment? = null
    private var mMyFollowedGroupFragment: MyFollowedGroupFragment? = null

    /**
     * Maps a type code to the fragment built with that code in getItem, e.g. 1003 returns the page
     * at position 3. The group page has no code here, and any unknown code gives null.
     */
    fun getIndividualFragment(type: Int): CommonFollowedFragment? {

        return when (type) {
            1001 -> mUserFragment
            1002 -> mCollectionFragment
            1003 -> mNotebookFragment
            else -> null
        }
    }

    /**
     * Each branch reuses the cached fragment or creates one with its type code and stores it
     * through also, so later getIndividualFragment calls see the same instance.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> mUserFragment ?: CommonFollowedFragment.newInstance(1001).also { mUserFragment = it }
            1 -> mCollectionFragment ?: CommonFollowedFragment.newInstance(1002).also { mCollectionFragment = it }
            // The group page is keyed by the current session's user id converted to a string, read
            // when the page is first created.
            2 -> mMyFollowedGroupFragment ?: MyFollowedGroupFragment.newInstance(ParseUtil2.longToString(UserSessionManager.getInstance().currentUserId)).also { mMyFollowedGroupFragment = it }
            3 -> mNotebookFragment ?: CommonFollowedFragment.newInstance(1003).also { mNotebookFragment = it }
            else -> null!!
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTitle[position]
    }
}
