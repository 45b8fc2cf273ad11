/*
 * Shows the likes-and-collections screen on top of CommonMutiTabActivity. The overrides give the
 * base class a pager adapter, a fixed toolbar title and no right-side toolbar icon.
 */
package com.sybevik.jianshu.ui.user.likeandcollection.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import com.sybevik.jianshu.ui.user.likeandcollection.adapter.UserLikeAndCollectionPagerAdapter
import com.obrovan.jshulib.universal.activity.CommonMutiTabActivity

/** 赞和收藏 */
class UserLikeAndCollectionActivity : CommonMutiTabActivity() {

    companion object {

        const val CONST_TOOLBAR_TITLE = "赞和收藏"

        /**
         * Opens the screen from the given activity with an explicit intent that carries no extras.
         */
        fun launch(activity: Activity) {

            val intent = Intent(activity, UserLikeAndCollectionActivity::class.java)

            activity.startActivity(intent)
        }
    }

    /**
     * The adapter is built on this activity's supportFragmentManager, so its tab fragments are
     * added to that manager.
     */
    override fun getMutiTabsPagerAdapter(): PagerAdapter = UserLikeAndCollectionPagerAdapter(supportFragmentManager)

    override fun getToolBarTitle(): String? = CONST_TOOLBAR_TITLE

    override fun getToolBarRightIcon(): View? = null
}
