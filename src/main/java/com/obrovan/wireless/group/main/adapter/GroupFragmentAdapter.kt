/*
 * Supplies the four pages of a group screen: three GroupPostListFragment lists, sorted latest, hot
 * and best, and a MillstoneFragment page. Every fragment is created once when the adapter is built
 * and returned again on each getItem call. The constructor clears out restored fragments, sets up
 * the presenters and sets a tracking source taken from fromPage. setData can then pass group info
 * to the MillstoneFragment page at any time; the post lists never receive it.
 */
package com.obrovan.wireless.group.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.wireless.group.main.fragment.MillstoneFragment
import com.obrovan.wireless.post.contract.PostListPresenter
import com.obrovan.wireless.post.fragment.GroupPostListFragment

class GroupFragmentAdapter(fm: FragmentManager, mGroupSlug: String?, fromPage: String?) : FragmentPagerAdapter(fm) {
    /**
     * The order of these titles matches the index constants below, and its size of four is the
     * page count.
     */
    private var tabTitles: List<String> = listOf("最新", "热门", "精华", "荣誉墙")

    companion object {
        const val CONST_GROUP_FRAGMENT_LATTEST_TOPIC_INDEX = 0
        const val CONST_GROUP_FRAGMENT_HOTTEST_TOPIC_INDEX = 1
        const val CONST_GROUP_FRAGMENT_CREAM_TOPIC_INDEX = 2
        const val CONST_GROUP_FRAGMENT_MILLSTONE_TOPIC_INDEX = 3
    }

    private val latestTopicFragment: GroupPostListFragment = GroupPostListFragment()
    private val hottestTopicFragment: GroupPostListFragment = GroupPostListFragment()
    private val creamTopicFragment: GroupPostListFragment = GroupPostListFragment()
    private val millstoneFragment: MillstoneFragment = MillstoneFragment()
    /**
     * Holds only the three post lists and leaves out millstoneFragment.
     */
    private var mFragmentList: List<GroupPostListFragment> = mutableListOf(latestTopicFragment, hottestTopicFragment, creamTopicFragment)
    private var mGroupInfo: GroupInfoResp? = null

    init {
        // The three post lists share mGroupSlug and differ only in the sort key given to their
        // presenters. Lists and honour walls the fragment manager restored after a recreation have no
        // presenter or group info and would be reused instead of these, so they are removed first.
        fm.beginTransaction().apply { fm.fragments.filter { it is GroupPostListFragment || it is MillstoneFragment }.forEach { remove(it) } }.commitNowAllowingStateLoss()
        // The third argument is the sort key: "latest", "hot" and "best" match tabs 0, 1 and 2.
        latestTopicFragment.presenter = PostListPresenter(mGroupSlug, null, "latest")
        hottestTopicFragment.presenter = PostListPresenter(mGroupSlug, null, "hot")
        creamTopicFragment.presenter = PostListPresenter(mGroupSlug, null, "best")

        // The first check wins, so a fromPage containing both markers gets the "group:" tags. If
        // fromPage is null or contains neither marker, from is left at the fragments' default.
        if (fromPage != null && fromPage.contains("小岛广场")) {
            latestTopicFragment.from = "group:latest"
            hottestTopicFragment.from = "group:hot"
            creamTopicFragment.from = "group:good"
        } else if (fromPage != null && fromPage.contains("关注")) {
            latestTopicFragment.from = "group_follow:latest"
            hottestTopicFragment.from = "group_follow:hot"
            creamTopicFragment.from = "group_follow:good"
        }

    }

    override fun getCount(): Int {
        return tabTitles.size
    }

    /**
     * Returns the same instances every time. Any position outside 0 to 3 falls back to the latest
     * list.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            CONST_GROUP_FRAGMENT_LATTEST_TOPIC_INDEX -> return latestTopicFragment
            CONST_GROUP_FRAGMENT_HOTTEST_TOPIC_INDEX -> return hottestTopicFragment
            CONST_GROUP_FRAGMENT_CREAM_TOPIC_INDEX -> return creamTopicFragment
            CONST_GROUP_FRAGMENT_MILLSTONE_TOPIC_INDEX -> return millstoneFragment

            else -> {
                return latestTopicFragment
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Unlike getItem, a position outside 0 to 3 throws IndexOutOfBoundsException here.
        return tabTitles[position]
    }

    /**
     * Only millstoneFragment receives the info; mGroupInfo keeps a copy of the reference.
     */
    fun setData(groupInfo: GroupInfoResp?) {
        mGroupInfo = groupInfo
        millstoneFragment.setData(mGroupInfo)
    }
}
