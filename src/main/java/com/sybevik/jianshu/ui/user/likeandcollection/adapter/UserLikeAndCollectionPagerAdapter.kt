/*
 * Supplies the two tabs of the likes-and-collections pager: liked articles and bookmarked
 * articles. Both the page count and the tab titles come from mTitle, so adding a tab needs a title
 * there and a matching branch in getItem.
 */
package com.sybevik.jianshu.ui.user.likeandcollection.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.ui.user.LoveArticlePageFragment
import com.sybevik.jianshu.ui.user.bookmark.BookmarkFragment

/** 赞和收藏适配器 */
class UserLikeAndCollectionPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val mTitle = arrayOf("赞过的文章", "收藏文章")

    /**
     * Kept after the first creation so that later getItem calls for the same position get this
     * adapter's existing instance.
     */
    private var mLoveArticleFragment: LoveArticlePageFragment? = null

    private var mBookMarkFragment: BookmarkFragment? = null

    override fun getCount(): Int = mTitle.size

    override fun getItem(position: Int): Fragment {
        // Position 0 is the liked-articles page for the current user's id, passed as a string;
        // position 1 is bookmarks. Any other position gives null, which the trailing !! turns into
        // a NullPointerException.
        return when (position) {
            0 -> (mLoveArticleFragment
                    ?: LoveArticlePageFragment.newInstance(UserManager.getInstance().currentUserId.toString())
                            .also { mLoveArticleFragment = it })

            1 -> (mBookMarkFragment
                    ?: BookmarkFragment.newInstance().also { mBookMarkFragment = it })

            else -> null
        }!!
    }

    /**
     * Positions outside 0..1 throw ArrayIndexOutOfBoundsException.
     */
    override fun getPageTitle(position: Int): CharSequence? = mTitle[position]
}
