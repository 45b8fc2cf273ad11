/*
 * Supplies a FragmentStatePagerAdapter with five child fragments and a matching list of titles,
 * paired with them by index. Both lists are built once, on first access. The pager calls getCount
 * and getItem to get pages and getPageTitle to get tab labels. The owner calls refreshFragment or
 * updateDynamicWindow to act on one page by its position.
 */
package com.sybevik.jianshu.ui.home.main.adapter

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.sybevik.jianshu.common.base.interfaces.IRefreshPage
import com.sybevik.jianshu.ui.home.MomentsFragment
import com.sybevik.jianshu.ui.serial.fragment.FollowedSerialFragment
import com.sybevik.jianshu.ui.subscribe.friendcircle.friendcirclev2.FriendCircleV2Fragment
import com.sybevik.jianshu.ui.subscribe.main.fragment.SubscribeFragment
import com.obrovan.wireless.group.follow.GroupFollowedFragment

class FollowPageFragmentV2Adapter(var mContext: Context, manager: FragmentManager) : FragmentStatePagerAdapter(manager) {

    /**
     * Built on first access; the order fixes each page's position, so updateDynamicWindow depends
     * on FriendCircleV2Fragment staying at index 0.
     */
    private val mFragments: MutableList<Fragment> by lazy {
        ArrayList<Fragment>().apply {
            add(FriendCircleV2Fragment.newInstance())
            add(GroupFollowedFragment.newInstance())

            add(SubscribeFragment.newInstance(2, true))
            add(FollowedSerialFragment.newInstance(2))
            add(SubscribeFragment.newInstance(3, true))
        }
    }
    private val mTitles: MutableList<String> by lazy {
        ArrayList<String>().apply {
            add("动态")
            add("小岛")
            add("专题")
            add("优选")
            add("文集")
        }
    }

    /**
     * Inserts the name at index and shifts later titles one place right; index must lie in
     * 0..size.
     */
    fun addTitles(index: Int, name: String) {
        mTitles.add(index, name)
    }

    override fun getCount(): Int {
        return if (mTitles == null) {
            0
        } else mFragments.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The position wraps by the title count, e.g. position 6 with five titles returns the
        // title at index 1.
        return mTitles[position % mTitles.size]
    }

    fun getTitle(index: Int): String {
        return mTitles[index]
    }

    /**
     * Positions outside 0 until the fragment count are ignored, and the page there must implement
     * IRefreshPage. MomentsFragment pages refresh through refreshContent and all others through
     * onRefreshPage.
     */
    fun refreshFragment(pos: Int) {
        mFragments?.let {

            if (pos >= 0 && pos < mFragments.size) {
                val fragment = mFragments.get(pos) as IRefreshPage
                try {
                    if (fragment is MomentsFragment) {
                        fragment.refreshContent()
                    } else {
                        fragment.onRefreshPage()
                    }
                } catch (e: java.lang.Exception) {
                    // refresh errors are ignored
                }
            }
        }

    }

    fun updateDynamicWindow(view: View, show: Boolean) {
        val friendCircleF2 = mFragments[0] as FriendCircleV2Fragment
        friendCircleF2.showPopup(view, show)
    }
}
