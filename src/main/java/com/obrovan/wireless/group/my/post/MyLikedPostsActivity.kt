/*
 * Opens a screen that shows one user's liked posts. start puts the user id into the intent under
 * "KEY_ID". onCreate reads the id back, sets the layout and title, and places a
 * MyLikedPostsFragment in the container, passing the id as text.
 */
package com.obrovan.wireless.group.my.post

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.obrovan.group.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class MyLikedPostsActivity : BaseJianShuActivity() {

    private var userId: Long? = -1L

    companion object {
        fun start(context: Context?, userId: Long?) {
            context ?: return
            Intent(context, MyLikedPostsActivity::class.java)
                .apply {
                    // A null id is stored as -1, so the read in onCreate gets the same value
                    // whether the id was null or the extra was never set.
                    putExtra("KEY_ID", userId ?: -1L)
                    context.startActivity(this)
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = intent.getLongExtra("KEY_ID", -1L)
        setContentView(R.layout.activity_my_liked_posts)
        setToolbarTitle(R.string.title_liked_posts)
        // userId holds the result of getLongExtra at this point, so the "-1" fallback is reached
        // only through the nullable declared type.
        showFragment(R.id.fl_fragment_container, MyLikedPostsFragment.newInstance(userId?.toString() ?: "-1", "user_liked_posts"))
    }

    override fun showNavigationIcon(): Boolean {
        findViewById<View>(R.id.iv_nav).apply {
            setOnClickListener { view ->
                onBackPressed()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }
        // The back action is attached directly to iv_nav, and false is returned to the base class.
        return false
    }
}
