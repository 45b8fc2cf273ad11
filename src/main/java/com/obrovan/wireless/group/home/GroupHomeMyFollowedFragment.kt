/*
 * Shows the groups the user follows as a feed, reusing the square fragment's list, refresh, paging
 * and exposure setup while swapping in its own presenter and adapter through the createPresenter
 * and createAdapter hooks. The presenter sends the followed-group list to onDataLoaded, which
 * turns the adapter header on or off and passes the groups to the adapter. The empty-state tip,
 * button label and button action all depend on whether the user is logged in.
 */
package com.obrovan.wireless.group.home

import android.view.View

import com.sybevik.jianshu.common.base.adapter.FlowListeners
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.group.GroupFollowedModel
import com.sybevik.jianshu.core.utils.AccountUtils
import com.obrovan.group.R
import com.obrovan.jshulib.flow.FlowAdapter
import com.obrovan.wireless.group.home.adapter.GroupHomeMyFollowedAdapter
import com.obrovan.wireless.group.home.mvp.contract.GroupHomeMyFollowedView
import com.obrovan.wireless.group.home.mvp.contract.GroupHomePresenter
import com.obrovan.wireless.group.home.presenter.GroupHomeMyFollowedPresenter

import jianshu.foundation.bus.BusinessBus

import kotlinx.android.synthetic.main.fragment_homepage_group.*

class GroupHomeMyFollowedFragment : GroupHomeSquareFragment(), FlowListeners.OnReadyListener
        , GroupHomeMyFollowedView {

    override fun createPresenter(): GroupHomePresenter {
        return GroupHomeMyFollowedPresenter(this)
    }

    override fun initViews(rootView: View?) {
        super.initViews(rootView)
        // This must run after super.initViews, which creates the adapter through createAdapter;
        // before that the adapter is null and the safe call would skip registration.
        adapter?.setOnReadyListener(this)
        (presenter as? GroupHomeMyFollowedPresenter)?.setFollowedView(this)
    }

    override fun createAdapter(): FlowAdapter {
        val adapter = GroupHomeMyFollowedAdapter()
        adapter.setTraceEvent(FeedTraceEvent("小岛我的信息流"))
        return adapter
    }

    override fun onDataLoaded(listData: List<GroupFollowedModel>?) {
        // A null or empty list removes the header, so no followed-groups section is shown.
        if (listData.isNullOrEmpty()) {
            adapter?.setHeader(null)
        } else {
            // A new Any() serves as a non-null header marker; the groups themselves are handed to
            // the adapter on the next line.
            adapter?.setHeader(Any())
            (adapter as GroupHomeMyFollowedAdapter?)?.setFollowedGroups(listData)
        }
        // A single refresh covers both the header change and the new groups.
        adapter?.notifyDataSetChanged()
    }

    override fun onPageReady() {
    }

    override fun getEmptyTips(): String {
        return if (AccountUtils.isLogin()) {
            getString(R.string.tips_empty_group_my_follow)
        } else {
            getString(R.string.tips_empty_group_not_login)
        }
    }

    override fun getEmptyButtonText(): String {
        return if (AccountUtils.isLogin()) {
            getString(R.string.btn_go_to_look)
        } else {
            getString(R.string.login_right_away)
        }
    }

    override fun onEmptyButtonClick() {
        // Logged-in users are sent to the square tab to find groups; others go to login, matching
        // the tips and button text above.
        if (AccountUtils.isLogin()) {
            // Outside a GroupHomeFragment parent, a logged-in click does nothing; otherwise page 0
            // of the parent's group_square_vp pager is selected.
            if (parentFragment is GroupHomeFragment) {
                (parentFragment as GroupHomeFragment).group_square_vp.currentItem = 0
            }
        } else {
            BusinessBus.post(context, "login/start_login")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(): GroupHomeMyFollowedFragment {
            return GroupHomeMyFollowedFragment()
        }
    }
}
