/*
 * Supplies three pages at positions 0, 1 and 2. Each page is a CommonFollowedFragment for the same
 * user, with type code 1002, 1003 or 1004. The fragments are cached in fields so
 * getIndividualFragment can return the one for a type code. Call setUserId before a page is first
 * requested, since the id is read only when a fragment is created.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sybevik.jianshu.ui.user.userinfo.fragment.CommonFollowedFragment

class FollowCollectionNoteNovelAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private var collectionFragment: CommonFollowedFragment? = null
    private var notebookFragment: CommonFollowedFragment? = null
    private var novelFragment: CommonFollowedFragment? = null
    private val mTitle = arrayOf("专题", "文集", "连载")
    /**
     * Stays 0 for any page created before setUserId is called.
     */
    private var mUserId: Long = 0

    override fun getCount(): Int {
        return mTitle.size
    }

    /**
     * Returns null for an unknown code and for a page that getItem has not yet created.
     */
    fun getIndividualFragment(type: Int): CommonFollowedFragment? {
        return when (type) {
            1002 -> collectionFragment
            1003 -> notebookFragment
            1004 -> novelFragment
            else -> null
        }
    }

    /**
     * Each fragment is created on first request and then reused. Positions outside 0 to 2 have no
     * page.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> {
                if (collectionFragment == null) {
                    collectionFragment = CommonFollowedFragment.newInstance(mUserId, 1002)
                }
                return collectionFragment!!
            }
            1 -> {
                if (notebookFragment == null) {
                    notebookFragment = CommonFollowedFragment.newInstance(mUserId, 1003)
                }
                return notebookFragment!!
            }
            2 -> {
                if (novelFragment == null) {
                    novelFragment = CommonFollowedFragment.newInstance(mUserId, 1004)
                }
                return novelFragment!!
            }
        }
        throw IndexOutOfBoundsException("position $position")
    }

    /**
     * A position outside 0 to 2 makes the array index throw.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return mTitle[position]
    }

    fun setUserId(userId: Long) {
        mUserId = userId
    }
}
