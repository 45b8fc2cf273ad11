/*
 * Opens a screen listing all groups, with a create button in the toolbar. start records a click
 * event and opens the screen. onCreate sets the layout and title, wires the back button and the
 * right button, and then places an AllGroupsFragment in the container. The create button sends
 * logged-out users to login and signed-in users to the group application welcome screen.
 */
package com.obrovan.wireless.group.recommend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.group.R
import com.obrovan.wireless.group.main.activity.GroupApplicationWelcomeActivity
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import jianshu.foundation.bus.BusinessBus

class AllGroupsActivity : BaseJianShuActivity() {

    companion object {
        const val CONST_CREATE_TITLE = "创建小岛"

        fun start(activity: Context?) {
            // The event is recorded before the null check, so it is counted even when no context
            // is given.
            EventTracker.trackEvent("click_all_island")
            if (activity == null) {
                return
            }
            activity.startActivity(Intent(activity, AllGroupsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_group_joined)
        setToolbarTitle(R.string.title_all_groups)

        findViewById<View>(R.id.iv_nav)?.setOnClickListener { view ->
            onBackPressed()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        // Login state is checked on each click, so signing in while this screen is open takes
        // effect on the next tap.
        setRightBtn(CONST_CREATE_TITLE, R.color.red_ea6f5a) { view ->
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(this@AllGroupsActivity, "login/start_login")
            } else {
                GroupApplicationWelcomeActivity.launch(this, "更多小岛")
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        showFragment(R.id.fragment_container, AllGroupsFragment.newInstance())
    }

    /**
     * The base navigation icon is turned off, while iv_nav gets its own back listener in onCreate.
     */
    override fun showNavigationIcon() = false

}
