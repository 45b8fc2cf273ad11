/*
 * Shows a screen of group categories as a vertical tab strip bound to a ViewPager, with a top-bar
 * button for creating an island. onCreate sets the layout, starts the application-status request
 * and then sets up the top bar. The tabs are built only after that request succeeds, so a large
 * progress indicator covers the wait and is dismissed on both success and error. Tab count and
 * titles are read from mTabs each time the tab layout asks for them.
 */
package com.obrovan.wireless.group.recommend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.ApplicationStatusModel
import com.sybevik.jianshu.core.http.models.GroupCategoryInfo
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.group.R
import com.obrovan.wireless.group.main.activity.GroupApplicationWelcomeActivity
import com.obrovan.wireless.group.recommend.adapter.GroupCategoryListAdapter
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus
import q.rorbin.verticaltablayout.VerticalTabLayout
import q.rorbin.verticaltablayout.a.a
import q.rorbin.verticaltablayout.widget.b
import q.rorbin.verticaltablayout.widget.c_2
import q.rorbin.verticaltablayout.widget.d

class AllGroupsRefactorActivity : BaseJianShuActivity() {

    companion object {
        const val CONST_CREATE_TITLE = "创建小岛"

        /**
         * The click event is tracked before the null check, so it is recorded even when no context
         * is given and nothing is launched.
         */
        fun start(activity: Context?) {
            EventTracker.trackEvent("click_all_island")
            activity ?: return
            val intent = Intent(activity, AllGroupsRefactorActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * Holds the data for the tab strip; while it is null the adapter reports zero tabs and empty
     * titles.
     */
    internal var mTabs: MutableList<GroupCategoryInfo>? = null
    private var mTagAdapter: GroupCategoryListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_group_joined_refactor)
        requestData()
        initTopBar()
    }

    /**
     * Back navigation is wired to iv_nav in initTopBar instead.
     */
    override fun showNavigationIcon(): Boolean {
        return false
    }

    private fun initTopBar() {
        setToolbarTitle(R.string.title_all_groups)
        // With the safe call, a layout without iv_nav simply gets no back listener rather than
        // crashing.
        findViewById<View>(R.id.iv_nav)?.setOnClickListener {
            onBackPressed()
        }
        setRightBtn(CONST_CREATE_TITLE, R.color.red_ea6f5a, View.OnClickListener {
            // Users who are not logged in are routed to login through BusinessBus; only logged-in
            // users reach the welcome screen.
            if (!LoginChecker.isLoggedIn()) {
                BusinessBus.post(this, "login/start_login")
            } else {
                GroupApplicationWelcomeActivity.launch(
                    this@AllGroupsRefactorActivity, "更多小岛"
                )
            }
        })
    }

    /**
     * Runs only from the success callback of requestData, so the pager and tab strip exist only
     * once that request has succeeded.
     */
    private fun initTabCategories() {
        val vp_group_list: ViewPager = findViewById(R.id.vp_group_list)
        mTagAdapter = GroupCategoryListAdapter(supportFragmentManager)
        vp_group_list.setAdapter(mTagAdapter)
        val layout1 = findViewById<VerticalTabLayout>(R.id.v_tab_category)
        layout1.setTabAdapter(object : a {
            override fun getCount(): Int {
                // A null mTabs gives a count of 0, which keeps getTitle from being asked for any
                // index.
                return mTabs?.size ?: 0
            }

            override fun getBadge(i: Int): b? {
                return null
            }

            override fun getTitle(i: Int): d {
                // Tab title: text, text size 13, selected and normal colours
                return d.a().apply {
                    // If mTabs is null or the entry has no title, an empty string is used.
                    a(mTabs?.get(i)?.title ?: "")
                    a(13)
                    a(
                        layout1.resources.getColor(R.color.red_ea6f5a),
                        layout1.resources.getColor(R.color.gray500)
                    )
                }.a()
            }

            override fun getBackground(position: Int): Int {
                return 0
            }

            override fun getIcon(i: Int): c_2? {
                return null
            }
        })
        // The pager adapter is set before this call, so the tab strip is linked to a pager that
        // already has its adapter.
        layout1.setupWithViewPager(findViewById(R.id.vp_group_list))
    }

    private fun requestData() {
        // Every path out of the request dismisses this progress again, in onError and in
        // onSuccess.
        showLargeProgress()
        val service = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        service.requestApplicationStatus().compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<ApplicationStatusModel>() {
                override fun onError(
                    errorCode: Int,
                    errorMsg: String?,
                    errorList: MutableList<Error>?
                ) {
                    dismissLargeProgress()
                    // The progress is dismissed first, then the base observer's error handling
                    // still runs.
                    super.onError(errorCode, errorMsg, errorList)
                }

                override fun onSuccess(statusModel: ApplicationStatusModel?) {
                    dismissLargeProgress()
                    // Success of the status request is what triggers building the category tabs.
                    initTabCategories()
                }
            })
    }
}
