/*
 * Shows a group's current leaders and lets the user remove one or open a picker to add more. The
 * group handed to start is read in onCreate, which builds the views and calls refresh. refresh
 * shows the spinner and runs loadGroupLeaders, whose success fills the count label, footer and
 * items, then posts the count on the EventBus. A confirmed removal, or an add event from the
 * picker, reloads the list. isChange is set to true before those reloads and cleared when the new
 * count is posted.
 */
package com.obrovan.wireless.group.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.rxjava.events.OnAddGroupLeaderEvent
import com.sybevik.jianshu.common.rxjava.events.OnGroupLeaderChangeEvent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.group.GroupMemberModel
import com.obrovan.group.R
import com.obrovan.wireless.group.main.adapter.GroupLeaderListAdapter
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer

class ManageLeaderActivity : BaseJianShuActivity(), BaseRecyclerViewAdapter.OnItemClickedListener {
    private lateinit var refreshLayout: JSSwipeRefreshLayout
    private lateinit var rvLeader: RecyclerView
    private lateinit var tvLeaderCount: TextView

    private lateinit var mAdapter: GroupLeaderListAdapter
    private lateinit var mGroupInfo: GroupInfoResp
    private var isChange = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_leader)
        // The cast throws if the extra is missing or of another type; start only launches this
        // screen when the group is non-null.
        mGroupInfo = intent.getSerializableExtra("KEY_DATA") as GroupInfoResp
        setToolbarTitle(R.string.title_manage_leader)
        findViewById<View>(R.id.iv_nav)?.setOnClickListener { onBackPressed() }

        tvLeaderCount = mViewBuilder
                .setId(R.id.tv_leader_count)
                .setTextColorGray550()
                .build() as TextView
        refreshLayout = mViewBuilder.setId(R.id.refresh_layout).build() as JSSwipeRefreshLayout
        // Pull-to-refresh is off, so the layout only displays the spinner while a load runs.
        refreshLayout.isEnabled = false
        rvLeader = mViewBuilder.setId(R.id.rv_leader).build() as RecyclerView
        rvLeader.layoutManager = LinearLayoutManager(this)
        mAdapter = GroupLeaderListAdapter()
        mAdapter.onRemoveLeaderListener = this
        // New leaders chosen in the picker come back through the OnAddGroupLeaderEvent registered
        // in registerRxBusEvents.
        mAdapter.onFooterClickListener = (View.OnClickListener { PickGroupLeaderActivity.start(this@ManageLeaderActivity, mGroupInfo) })
        rvLeader.adapter = mAdapter

        refresh()
    }

    private fun refresh() {
        // Setting the spinner is posted to the view's queue, while the request starts at once.
        refreshLayout.post { refreshLayout.isRefreshing = true }
        loadGroupLeaders()
    }

    private fun finishRefresh() {
        // Reloads started by an add event never show the spinner, so there is nothing to hide;
        // otherwise it is hidden after a 300 ms delay.
        if (!refreshLayout.isRefreshing) {
            return
        }

        refreshLayout.postDelayed({ refreshLayout.isRefreshing = false }, 300)
    }

    override fun onRetryClicked() {
        super.onRetryClicked()
        refresh()
    }

    /**
     * Names the view the base class replaces with the failure view from showFailedView;
     * onRetryClicked then runs refresh again.
     */
    override fun getReplaceableViewId(): Int {
        return R.id.refresh_layout
    }

    private fun loadGroupLeaders() {
        val service = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        // A null group id is sent as -1.
        service.getGroupLeaders(mGroupInfo.id ?: -1)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<GroupMemberModel>>() {
                    override fun onSuccess(leaders: List<GroupMemberModel>?) {
                        // On a null list the label, footer and items keep their old state and no
                        // event is posted, but the spinner still stops. With 2 leaders, the label
                        // is formatted with 2 and 3 and the footer gets 2.
                        leaders?.apply {
                            tvLeaderCount.visibility = View.VISIBLE
                            tvLeaderCount.text = getString(R.string.group_managers_count, size, LEADER_MAX_COUNT)
                            mAdapter.setFooter(size)
                            mAdapter.setItems(leaders)
                            notifyOtherPages(size)
                        }

                        finishRefresh()
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        finishRefresh()
                        showFailedView()
                    }
                })
    }

    /**
     * Runs after every successful non-null load, not only after a change, so listeners may receive
     * the same count again.
     */
    private fun notifyOtherPages(leaderCount: Int) {
        EventBus.getInstance().post(OnGroupLeaderChangeEvent(leaderCount))
        isChange = false
    }

    override fun onItemClicked(itemView: View?, position: Int) {
        // The tapped item is cast to GroupMemberModel; a missing nickname shows as an empty name
        // in the dialog.
        val leader = mAdapter.getItem(position) as GroupMemberModel
        DialogUtils.showConfirmDialog(this@ManageLeaderActivity,
                getString(R.string.dialog_title_remove_leader),
                getString(R.string.dialog_message_remove_leader, leader.user?.nickname ?: ""),
                object : DialogUtils.PositiveCallback {
                    override fun onPositiveClicked() {
                        removeLeader(leader)
                    }
                },
                object : DialogUtils.NegativeCallback {
                    // Cancelling leaves the list as it is.
                    override fun onNegativeCallback() {
                    }
                })
    }

    private fun removeLeader(leader: GroupMemberModel) {
        val service = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        // Uses the member's own id, or -1 when it is null. Failures go to the base observer's
        // onError, so the list is not reloaded.
        service.removeGroupLeader(leader.id ?: -1)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        SafeToast.showShort(this@ManageLeaderActivity, getString(R.string.tips_remove_leader))
                        isChange = true
                        refresh()
                    }
                })
    }

    override fun showNavigationIcon(): Boolean {
        return false
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        // Reloads without refresh, so no spinner is shown for this path.
        registerRxBusEvent(OnAddGroupLeaderEvent::class.java, object : SafeConsumer<OnAddGroupLeaderEvent>() {
            override fun consume(t: OnAddGroupLeaderEvent?) {
                isChange = true
                loadGroupLeaders()
            }
        })
    }

    companion object {
        /**
         * Upper limit shown next to the current count in the label.
         */
        const val LEADER_MAX_COUNT = 3

        fun start(context: Context, groupInfo: GroupInfoResp?) {
            // A null group launches nothing.
            groupInfo?.apply {
                val starter = Intent(context, ManageLeaderActivity::class.java).also {
                    it.putExtra("KEY_DATA", groupInfo)
                }
                context.startActivity(starter)
            }
        }
    }
}
