/*
 * Lists a group's members in pages, filtered by a typed keyword, and promotes one of them to group
 * leader. onCreate reads the group passed in by start(), wires the search box, spinner and paged
 * adapter, then loads page 1. A search or a retry reloads from page 1, while the adapter's
 * flip-over callback asks for later pages. Tapping a row opens a confirm dialog before the
 * add-leader request. On success that row is removed and an OnAddGroupLeaderEvent is posted. Both
 * requests are bound to the activity's lifetime through bindUntilDestroy().
 */
package com.obrovan.wireless.group.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.rxjava.events.OnAddGroupLeaderEvent
import com.sybevik.jianshu.common.util.DeviceUiUtils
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
import com.obrovan.wireless.group.main.adapter.PickMemberListAdapter

import jianshu.foundation.event.EventBus

class PickGroupLeaderActivity : BaseJianShuActivity(), SwipeRefreshLayout.OnRefreshListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener, BaseRecyclerViewAdapter.OnItemClickedListener {

    private lateinit var etKeyword: EditText
    private lateinit var refreshLayout: JSSwipeRefreshLayout
    private lateinit var rvMember: RecyclerView

    private lateinit var mAdapter: PickMemberListAdapter
    /**
     * Holds the last submitted search text, or null before any search. It goes with every page
     * request, so later pages keep the same filter.
     */
    private var mKeyword: String? = null
    private lateinit var mGroupInfo: GroupInfoResp


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_group_leader)

        // The cast throws if the extra is missing or has another type. start() puts it under this
        // same key.
        mGroupInfo = intent.getSerializableExtra("KEY_DATA") as GroupInfoResp

        etKeyword = mViewBuilder.setId(R.id.et_keyword).build()
        refreshLayout = mViewBuilder.setId(R.id.refresh_layout).build()
        rvMember = mViewBuilder.setId(R.id.rv_group_member).build()

        mViewBuilder.setId(R.id.tv_back).build<TextView>().setOnClickListener { finish() }

        // The pull gesture is off, so the spinner moves only through refresh() and
        // finishRefresh().
        refreshLayout.isEnabled = false
        refreshLayout.setOnRefreshListener(this)

        rvMember.layoutManager = LinearLayoutManager(this)
        mAdapter = PickMemberListAdapter()

        with(mAdapter) {
            setEnableEmptyView(true)
            setOnFlipOverListener(this@PickGroupLeaderActivity)
            setOnItemClickedListener(this@PickGroupLeaderActivity)
        }

        rvMember.adapter = mAdapter


        // Only the search action is consumed. Returning false leaves any other editor action to
        // the default handling.
        etKeyword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mKeyword = etKeyword.text.toString()
                DeviceUiUtils.hideKeyboard(this)
                refresh()
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }

        // The first load runs while mKeyword is still null.
        refresh()
    }

    override fun showNavigationIcon(): Boolean {
        return false
    }

    override fun onRetryClicked() {
        super.onRetryClicked()
        refresh()
    }

    /**
     * Page numbering starts at 1, and a page-1 response replaces the adapter's items instead of
     * appending to them.
     */
    override fun onRefresh() {
        loadGroupMembers(1)
    }

    /**
     * Each page the adapter asks for is appended. For example, asking for page 2 adds the second
     * batch of 15 after the first.
     */
    override fun onFlipOver(nextPage: Int) {
        loadGroupMembers(nextPage)
    }

    /**
     * The cast throws if the item at this position is not a GroupMemberModel.
     */
    override fun onItemClicked(itemView: View?, position: Int) {
        val groupMember = mAdapter.getItem(position) as GroupMemberModel

        DialogUtils.showConfirmDialog(this,
                getString(R.string.dialog_title_add_leader),
                getString(R.string.dialog_message_add_leader, groupMember.user?.nickname ?: ""),
                object : DialogUtils.PositiveCallback {
                    override fun onPositiveClicked() {
                        addGroupLeader(groupMember, position)
                    }
                }, object : DialogUtils.NegativeCallback {
            override fun onNegativeCallback() {
            }
        })
    }


    /**
     * Asks for 15 members per page and sends -1 when the group id is null. On error the spinner
     * stops and the failed view shows. A null success body leaves the list unchanged.
     */
    private fun loadGroupMembers(page: Int) {
        val pagination = mapOf("page" to page, "count" to 15)

        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .getGroupMembers(mGroupInfo.id ?: -1, mKeyword, listOf(3), pagination)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse<List<GroupMemberModel>>())
                .subscribe(object : BaseResponseObserver<List<GroupMemberModel>>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        finishRefresh()
                        showFailedView()
                    }

                    override fun onSuccess(t: List<GroupMemberModel>?) {
                        // Page 1 swaps in the whole list so that a new keyword does not mix with
                        // old results. Any other page adds to the end.
                        if (page == 1) {
                            t?.let { mAdapter.setItems(it) }
                        } else {
                            t?.let { mAdapter.addItems(it) }
                        }

                        finishRefresh()
                    }
                })
    }

    /**
     * Sends the member's id, or -1 if it is null. There is no error override, so a failed request
     * changes nothing on screen beyond what BaseResponseObserver does itself.
     */
    private fun addGroupLeader(groupMember: GroupMemberModel, position: Int) {
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .addGroupLeader(groupMember.id ?: -1).compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse<Any>())
                .subscribe(object : BaseResponseObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        SafeToast.showShort(this@PickGroupLeaderActivity, getString(R.string.tips_add_leader))
                        // Removes the picked member's row wherever it now sits, since the picked
                        // member is now a leader.
                        val index = (0 until mAdapter.itemCount).firstOrNull {
                            (mAdapter.getItem(it) as? GroupMemberModel)?.id == groupMember.id
                        }
                        index?.let { mAdapter.removeItem(it) }

                        // This is posted only after a successful promotion and after the row has
                        // been removed.
                        EventBus.getInstance().post(OnAddGroupLeaderEvent())
                    }
                })
    }


    /**
     * Showing the spinner is queued on the view, but the load starts at once instead of waiting
     * for it.
     */
    private fun refresh() {
        refreshLayout.post {
            refreshLayout.isRefreshing = true

        }

        onRefresh()
    }

    private fun finishRefresh() {
        // The spinner hides 300 ms after the response arrives, so even an instant reply shows it
        // briefly.
        refreshLayout.postDelayed({ refreshLayout.isRefreshing = false }, 300)
    }

    companion object {

        /**
         * Does nothing if either argument is null. Otherwise it launches for a result with request
         * code 8006 and passes the group under "KEY_DATA".
         */
        fun start(activity: Activity?, groupInfo: GroupInfoResp?) {

            if (activity != null && groupInfo != null) {
                val intent = Intent(activity, PickGroupLeaderActivity::class.java)

                intent.putExtra("KEY_DATA", groupInfo)

                activity.startActivityForResult(intent, 8006)
            }
        }
    }
}
