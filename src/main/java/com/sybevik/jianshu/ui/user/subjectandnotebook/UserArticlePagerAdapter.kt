/*
 * Supplies two tabs, a public and a private note list, to a multi-tab pager. The order of mTitle
 * gives each tab's title and count and matches the positions handled in getFramentItem. Each list
 * fragment is created once and cached in a field, so later requests return the same instance and
 * notifyFragmentData can refresh those that exist.
 */
package com.sybevik.jianshu.ui.user.subjectandnotebook

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.ui.user.userarticle.PrivateNoteListFragment
import com.sybevik.jianshu.ui.user.userarticle.PublicNoteListFragment
import com.obrovan.jshulib.universal.activity.CommonMutiTabViewPager

class UserArticlePagerAdapter(fm: FragmentManager) : CommonMutiTabViewPager(fm) {
    /**
     * Index order fixes tab positions: 0 must stay public and 1 private to match getFramentItem
     * and the activity's page index constants.
     */
    private val mTitle = arrayOf(CONST_PUBLIC_ARTICLE, CONST_PRIVATE_ARTICLE)
    private var mPublicNoteFragment: PublicNoteListFragment? = null
    private var mPrivateNoteFragment: PrivateNoteListFragment? = null

    companion object {
        const val CONST_PUBLIC_ARTICLE = "公开文章"
        const val CONST_PRIVATE_ARTICLE = "私密文章"
    }

    override fun getFragmentCount(): Int {
        return mTitle.size
    }

    override fun getFragmentPageTitle(position: Int): CharSequence? {
        return mTitle[position]
    }

    override fun getFramentItem(position: Int): Fragment? {
        val frag: LazyLoadFragment?
        when (position) {
            0 -> {
                // The Elvis operator builds the fragment only on the first request for this
                // position and returns the cached instance afterwards.
                mPublicNoteFragment = mPublicNoteFragment ?: PublicNoteListFragment.newInstance(false)
                frag = mPublicNoteFragment
            }
            1 -> {
                mPrivateNoteFragment = mPrivateNoteFragment ?: PrivateNoteListFragment.newInstance(false)
                frag = mPrivateNoteFragment
            }
            else -> frag = null
        }
        // Any position outside 0 and 1 yields null.
        return frag
    }

    /**
     * Only fragments already created are refreshed, so a tab never requested is skipped because
     * its field is still null.
     */
    override fun notifyFragmentData() {
        mPublicNoteFragment?.refreshData()
        mPrivateNoteFragment?.refreshData()
    }
}
