/*
 * Sets up the user tab's list and its pull-to-refresh, and relays banner lifecycle calls and
 * banner ad clicks. initOperator configures the RecyclerView through the fragment's view builder
 * and attaches a single adapter. It also forwards banner ad touches to the ad operator found in
 * the manager's operator map. Banner auto-scroll is started or paused via triggerBanner and
 * destroyed when the activity is destroyed, and every banner call goes to the adapter.
 */
package com.sybevik.jianshu.ui.user.usertab.operator

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.interfaces.OnItemTouchListener
import com.sybevik.jianshu.common.widget.operator.BaseFragmentOperator
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.user.usertab.UserFragmentRefactor
import com.sybevik.jianshu.ui.user.usertab.adapter.UserFragmentAdapter
import com.obrovan.haruki.R

class UserFragmentDescOperator(activity: BaseJianShuActivity?) :
    BaseFragmentOperator<Any, UserFragmentRefactor>(activity) {

    var activity = activity

    /**
     * Null until initOperator builds it, so the notify and banner methods do nothing before then.
     */
    var mUserAdapter: UserFragmentAdapter? = null


    override fun initOperator(any: Any?) {
        mFragment
            ?.mViewBuilder
            ?.let { viewBuilder ->
                viewBuilder.setUnusedAttr(R.id.user_fragment_recycle)
                viewBuilder.setBackgroundAttr(com.sybevik.jianshu.R.attr.common_bg_white_black)
                viewBuilder.build<RecyclerView>()?.let { recyclerView ->
                    recyclerView.layoutManager = LinearLayoutManager(activity)
                    // Kept across repeated initOperator calls so the list reuses one adapter.
                    if (mUserAdapter == null) {
                        mUserAdapter = UserFragmentAdapter(activity as Context)
                    }

                    mUserAdapter?.setOnBannerAdTouchListener(object : OnItemTouchListener {
                        override fun onItemTouch(touchLocation: Map<String, Int>) {
                            // Looked up by key at touch time. If the entry is missing or is not an
                            // ad operator, the click goes untracked.
                            mManager?.mOperatorMap?.get(UserFragmentOperatorManager.CONST_OPERATOR_AD)
                                ?.let { adOperator ->
                                    (adOperator as? UserFragmentADOperator)?.trackBannerADClick(touchLocation)
                                }
                        }

                    })
                    recyclerView.adapter = mUserAdapter
                    // Removes item change animations for this list.
                    recyclerView.itemAnimator = null
                }
            }

        // Ties banner teardown to the activity's destruction rather than to clear(), which is
        // empty.
        activity?.addOnActivityDestroyListener(object : BaseJianShuActivity.ActivityDestroyListener {
            override fun onActivityDestroy() {
                destroyBannerAutoScrollTrigger()
            }
        })

        mFragment?.requireView()?.findViewById<JSSwipeRefreshLayout>(R.id.user_fragment_refresh)?.let { refreshLay ->
            refreshLay.isEnabled = LoginChecker.isLoggedIn()
            refreshLay.setOnRefreshListener {
                mFragment?.refreshPage()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun clear() {

    }


    fun notifyDataSetChanged() {
        mUserAdapter?.notifyDataSetChanged()
    }

    fun startBannerAutoScrollTrigger() {
        mUserAdapter?.startBannerAutoScrollTrigger()
    }

    fun pauseBannerAutoScrollTrigger() {
        mUserAdapter?.pauseBannerAutoScrollTrigger()
    }

    fun destroyBannerAutoScrollTrigger() {
        mUserAdapter?.destroyBannerAutoScrollTrigger()
    }

    /**
     * Starts auto-scroll when the tab becomes visible to the user and pauses it otherwise.
     */
    fun triggerBanner(isVisibleToUser: Boolean) {
        when (isVisibleToUser) {
            true -> {
                startBannerAutoScrollTrigger()
            }
            false -> {
                pauseBannerAutoScrollTrigger()
            }
        }
    }
}
