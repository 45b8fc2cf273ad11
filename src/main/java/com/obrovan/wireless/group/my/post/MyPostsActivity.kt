/*
 * Shows a user's posts in two tabs, one for published posts and one for liked posts. launch passes
 * the user id and a source label. onCreate copies both into fields before calling super, so they
 * are set before the base tab activity asks for the adapter and the title. MyPostsAdapter creates
 * each tab's fragment on first request. It picks the tab titles by comparing the id with the
 * signed-in user's id.
 */
package com.obrovan.wireless.group.my.post

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.sybevik.jianshu.core.user.UserManager
import com.obrovan.jshulib.R
import com.obrovan.jshulib.universal.activity.CommonMutiTabActivity
import jianshu.foundation.util.ParseUtil2

class MyPostsActivity : CommonMutiTabActivity() {

    var mUserId = ""
    var mFrom = ""

    companion object {
        fun launch(activity: Context?, userId: String?, from: String?) {
            activity ?: return
            // A null user id cancels the launch. An empty mUserId therefore only comes from a
            // missing or null extra.
            userId ?: return
            Intent(activity, MyPostsActivity::class.java).apply {
                putExtra("KEY_ID", userId)
                putExtra("KEY_SOURCE", from)
                activity.startActivity(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mUserId = intent?.getStringExtra("KEY_ID") ?: ""
        mFrom = intent?.getStringExtra("KEY_SOURCE") ?: ""
        // super.onCreate runs after the fields are filled, so any override the base class calls
        // during its setup sees the intent values, not the empty defaults.
        super.onCreate(savedInstanceState)
    }

    override fun getMutiTabsPagerAdapter(): PagerAdapter = MyPostsAdapter(mUserId, supportFragmentManager)

    override fun getReplaceableViewId(): Int = R.id.content_wrap_ly

    override fun getToolBarTitle(): String? {
        // Only an exact match of the source label picks the first title. Any other label,
        // including the empty default, falls to the second title.
        return if ("我的页面" == mFrom) {
            "我的帖子"
        } else {
            "发布/赞的帖子"
        }
    }

    override fun getToolBarRightIcon(): View? {
        return null
    }

    /**
     * userId is compared as a string, so the signed-in user's Long id is turned into text before
     * the comparison.
     */
    class MyPostsAdapter(var userId: String, fgmanager: FragmentManager) : FragmentPagerAdapter(fgmanager) {

        private var myPublishedPostsFragment: MyPublishedPostsFragment? = null
        private var myLikedPostsFragment: MyLikedPostsFragment? = null
        private var mTitles: Array<String> = arrayOf()

        init {
            // Titles depend on whether the list belongs to the signed-in user
            mTitles = if (userId ==
                ParseUtil2.longToString(UserManager.getInstance().currentUserId)
            ) {
                // The first-person titles are used only when the ids match as strings, for example
                // "42" against current id 42.
                arrayOf("我发布的", "我赞的")
            } else {
                arrayOf("TA发布的", "TA赞的")
            }

        }

        /**
         * mTitles always holds two entries, so there are always two pages.
         */
        override fun getCount(): Int {
            return mTitles.size
        }

        /**
         * Each fragment is built once and cached in its field, so repeated calls for the same
         * position return the same instance. Any position other than 0 or 1 gets a new blank
         * Fragment.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> {
                    if (myPublishedPostsFragment == null) {
                        myPublishedPostsFragment = MyPublishedPostsFragment.newInstance(userId)
                    }
                    return myPublishedPostsFragment!!
                }
                1 -> {
                    if (myLikedPostsFragment == null) {
                        // The tag passed here is "posts_i_liked", while MyLikedPostsActivity
                        // passes "user_liked_posts" to the same factory.
                        myLikedPostsFragment = MyLikedPostsFragment.newInstance(userId, "posts_i_liked")
                    }
                    return myLikedPostsFragment!!
                }
                else -> return Fragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // position must be 0 or 1, the only indices of mTitles.
            return mTitles[position]
        }
    }
}
