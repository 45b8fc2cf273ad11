/*
 * A pager adapter for three tabs: followed serials, purchased serials and purchased articles, in
 * that order. The title array sets both the tab count and the tab order. The current user id is
 * read once, when the adapter is built. The followed-serials fragment is created once and kept,
 * while each paid tab builds a new fragment on every getItem call.
 */
package com.sybevik.jianshu.ui.user.account.wallet.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.ui.serial.fragment.FollowedSerialFragment
import com.sybevik.jianshu.ui.user.account.wallet.fragment.PaidArticleOrNovelFragment

/**
 * 我的Tab （连载购买/连载追读/文章购买）
 * */
class MinePaidNovelAdapter(fgmanager: FragmentManager) : FragmentPagerAdapter(fgmanager) {

    //标题
    private val mTitles = arrayOf("我的追读", "已购专栏", "已购文章")

    /**
     * These two fields are overwritten on every getItem call, so each holds only the fragment
     * created most recently.
     */
    private var mPaidNovelFragment: PaidArticleOrNovelFragment? = null
    private var mPaidArticleFragment: PaidArticleOrNovelFragment? = null
    private var mFollowNovelFragment: FollowedSerialFragment? = null

    private var mUserId: Long?

    init {
        // A null user id is passed on as -1 when the paid fragments are created.
        mUserId = UserManager.getInstance().currentUserId
    }

    override fun getCount(): Int {
        return mTitles.size
    }

    override fun getItem(position: Int): Fragment {
        // The position checks must stay in step with the order of mTitles.
        if (position == 0) {
            if (mFollowNovelFragment == null) {
                mFollowNovelFragment = FollowedSerialFragment.newInstance(3)
            }
            return mFollowNovelFragment as FollowedSerialFragment
        } else if (position == 1) {
            mPaidNovelFragment = PaidArticleOrNovelFragment.newInstance(mUserId ?: -1L, PaidArticleOrNovelFragment.PAID_TYPE_NOVEL)
            return mPaidNovelFragment as PaidArticleOrNovelFragment

        } else if (position == 2) {
            mPaidArticleFragment = PaidArticleOrNovelFragment.newInstance(mUserId ?: -1L, PaidArticleOrNovelFragment.PAID_TYPE_ARTICLE)
            return mPaidArticleFragment as PaidArticleOrNovelFragment
        }
        // getCount is 3, so the pager only asks for positions 0 to 2 and this blank fragment is a
        // fallback only.
        return Fragment()
    }

    override fun getPageTitle(position: Int): CharSequence {
        // The array is indexed directly, so a position outside 0 to 2 throws.
        return mTitles[position]
    }
}
