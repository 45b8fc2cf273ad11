package com.obrovan.wireless.group.home.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.rxjava.events.GroupUnreadClearedEvent
import com.sybevik.jianshu.common.rxjava.events.HomeRefreshEvent
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.utils.LoginChecker
import com.obrovan.group.R
import com.obrovan.wireless.group.home.adapter.GroupCenterPathAdapter
import com.obrovan.wireless.group.home.operator.GroupCenterPathJoinedGroupOperator
import com.obrovan.wireless.group.home.operator.GroupCenterPathOperatorManager
import com.obrovan.wireless.group.home.operator.GroupCenterPathRecommendGroupOperator
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.SafeConsumer
import android.view.View

class GroupCenterPathFragment : LazyLoadFragment(), AutoFlipOverRecyclerViewAdapter.EmptyViewData {

    var mGroupCenterPathManager: GroupCenterPathOperatorManager? = null
    private var mAdapter: GroupCenterPathAdapter? = null

    companion object {
        fun newInstance(): GroupCenterPathFragment {
            return GroupCenterPathFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_center_path
    }

    override fun getReplaceableViewId(): Int {
        return R.id.refresh_view
    }

    override fun initView(rootView: View?) {

        refreshLayout = requireView().findViewById<JSSwipeRefreshLayout>(R.id.refresh_view)
        requireView().findViewById<JSSwipeRefreshLayout>(R.id.refresh_view)
            ?.setOnRefreshListener { onStartLoadData() }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_group)
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mAdapter = GroupCenterPathAdapter(activity as? BaseJianShuActivity)
        mAdapter?.let {
            it.setEnableEmptyView(true)
            it.setEmptyViewData(this)
        }
        recyclerView.adapter = mAdapter
        mGroupCenterPathManager = GroupCenterPathOperatorManager(activity as BaseJianShuActivity?)
            .apply {
                registerOperatorsWithFragment(fragment = this@GroupCenterPathFragment)
            }

    }

    override fun getEmptyViewRemindText(): String {
        return this.activity?.resources?.getString(R.string.tips_empty_group_not_login) ?: "赶紧去登录吧～"
    }

    override fun getEmptyViewActionBtnText(): String {
        return this.activity?.resources?.getString(R.string.login_right_away) ?: "立即登录"
    }

    override fun onActionBtnClick() {
        BusinessBus.post(activity, "login/start_login")
    }

    override fun onRetryClicked() {
        processRequest()
    }

    override fun onStartLoadData() {
        processRequest()
    }

    fun processRequest() {
        if (!LoginChecker.isLoggedIn()) {
            hideProgress()
            mAdapter?.setItems(ArrayList())
        } else {
            val operator = mGroupCenterPathManager?.mOperatorMap?.get(GroupCenterPathOperatorManager.CONST_OPERATOR_RECOMMENED_GROUP)
            if (operator is GroupCenterPathRecommendGroupOperator) {
                operator.requestRecommendGroup()
            }
        }
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        registerRxBusEvent(GroupUnreadClearedEvent::class.java, object : SafeConsumer<GroupUnreadClearedEvent>() {
            override fun consume(event: GroupUnreadClearedEvent?) {
                if (event != null) {
                    val operator = mGroupCenterPathManager?.mOperatorMap?.get(GroupCenterPathOperatorManager.CONST_OPERATOR_JOINED_GROUP)
                    if (operator is GroupCenterPathJoinedGroupOperator) {
                        operator.updateRedTipEvent(event)
                    }
                }
            }
        })

        registerRxBusEvent(LoginStatusEvent::class.java, object : SafeConsumer<LoginStatusEvent>() {
            override fun consume(event: LoginStatusEvent?) {
                processRequest()
            }
        })

        registerRxBusEvent(HomeRefreshEvent::class.java, object : SafeConsumer<HomeRefreshEvent>() {
            override fun consume(event: HomeRefreshEvent?) {
                if (LoginChecker.isLoggedIn() && event?.type == 3){
                    showProgress()
                    processRequest()
                }
            }
        })
    }
}
