/*
 * Shows a group management menu to a user who manages the group, built from the GroupInfoResp
 * passed in the launching intent. onCreate reads that object, shows or hides rows by owner or
 * sub-owner role, fills the topic and manager counts from it, and asks the server for the number
 * of unresolved reports. Bus events change the same in-memory object and refresh the counts, so
 * screens opened later from onClick get the updated data. Each return from a child screen fetches
 * the report count again, and a confirmed resignation returns RESULT_OK to the caller.
 */
package com.obrovan.wireless.group.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.OnEditGroupInfoEvent
import com.sybevik.jianshu.common.rxjava.events.OnGroupLeaderChangeEvent
import com.sybevik.jianshu.common.rxjava.events.OnTopicChangeEvent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.group.report.GroupUnresolvedReportCountModel
import com.sybevik.jianshu.jspay.widget.TextLayout
import com.obrovan.group.R
import com.obrovan.wireless.group.report.GroupArrangePeopleHandleReportingActivity
import com.obrovan.wireless.group.report.GroupHandleReportsActivity
import com.obrovan.wireless.topic.activity.ManageTopicActivity
import jianshu.foundation.event.SafeConsumer

class GroupManageActivity : BaseJianShuActivity(), View.OnClickListener {
    /**
     * Set once in onCreate from the intent and then changed in place by the bus consumers. Because
     * it is lateinit, reading it before onCreate throws.
     */
    private lateinit var mGroupInfo: GroupInfoResp
    /**
     * These three rows are kept as fields because their right-hand text is rewritten after
     * onCreate, by updateCount and by the report count request.
     */
    private lateinit var textManageTopic: TextLayout
    private lateinit var textManageManager: TextLayout
    private lateinit var textManageReport: TextLayout

    companion object {
        /**
         * 仅管理者可打开此页面
         */
        fun start(activity: Activity?, groupInfo: GroupInfoResp?) {
            // If the activity or info is null, or the user is not a manager, the call returns and
            // no screen opens.
            if (activity != null && groupInfo != null && groupInfo.isManager()) {
                val intent = Intent(activity, GroupManageActivity::class.java)
                intent.putExtra("KEY_DATA", groupInfo)
                // The caller sees request code 8005 in its own onActivityResult. The result is
                // RESULT_OK only after resignManager succeeds.
                activity.startActivityForResult(intent, 8005)
            }
        }
    }

    /**
     * Returning false means the back action is not handled here; instead the iv_nav view is given
     * its own click listener in onCreate.
     */
    override fun showNavigationIcon(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.obrovan.group.R.layout.activity_group_manage)

        setToolbarTitle(com.obrovan.group.R.string.title_island_management)
        findViewById<View>(R.id.iv_nav)?.setOnClickListener {
            onBackPressed()
        }

        // The cast is non-nullable, so it throws if the KEY_DATA extra is missing or of another
        // type. Opening the screen through start() avoids that.
        mGroupInfo = intent?.getSerializableExtra("KEY_DATA") as GroupInfoResp

        this.textManageTopic = mViewBuilder.setId(com.obrovan.group.R.id.text_manage_topic).bgPressSelector().build()
        this.textManageManager = mViewBuilder.setId(com.obrovan.group.R.id.text_manage_manager).bgPressSelector().build()
        this.textManageReport = mViewBuilder.setId(com.obrovan.group.R.id.text_manage_report).bgPressSelector().build()
        // These rows only need a click listener, so they are built as plain View and kept local.
        val textEditInfo = mViewBuilder.setId(com.obrovan.group.R.id.text_edit_info).bgPressSelector().build<View>()
        val textManagePost = mViewBuilder.setId(com.obrovan.group.R.id.text_manage_post).bgPressSelector().build<View>()
        val textManageUser = mViewBuilder.setId(com.obrovan.group.R.id.text_manage_user).bgPressSelector().build<View>()
        val textArrangeManager = mViewBuilder.setId(com.obrovan.group.R.id.text_arrange_report_manager).bgPressSelector().build<View>()
        val tvResignManager = mViewBuilder.setId(com.obrovan.group.R.id.tv_resign_manager).bgPressSelector().build<View>()

        // All eight rows use this activity's onClick, which dispatches on the view id.
        textEditInfo.setOnClickListener(this)
        this.textManageTopic.setOnClickListener(this)
        textManagePost.setOnClickListener(this)
        textManageUser.setOnClickListener(this)
        this.textManageReport.setOnClickListener(this)
        this.textManageManager.setOnClickListener(this)
        textArrangeManager.setOnClickListener(this)
        tvResignManager.setOnClickListener(this)

        // The owner can edit info and manage leaders but cannot resign. A sub-owner gets the
        // reverse, and the arrange row shows a different title for each. Other managers keep the
        // layout's default visibility for those rows, but the report and arrange rows are hidden.
        if (mGroupInfo.isOwner()) {
            textEditInfo.visibility = View.VISIBLE
            textManageManager.visibility = View.VISIBLE
            tvResignManager.visibility = View.GONE
            (textArrangeManager as TextLayout).setLeftText(com.obrovan.group.R.string.title_arrange_people_handel_report)

        } else {
            if (mGroupInfo.isSubOwner()) {
                textEditInfo.visibility = View.GONE
                textManageManager.visibility = View.GONE
                tvResignManager.visibility = View.VISIBLE
                (textArrangeManager as TextLayout).setLeftText(com.obrovan.group.R.string.title_people_handel_report)
            } else {
                textManageReport.visibility = View.GONE
                textArrangeManager.visibility = View.GONE
            }
        }

        // The counts come from the intent data right away. The unresolved report count arrives
        // later, from the network.
        updateCount()
        loadUnresolvedReportCount()
    }

    private fun loadUnresolvedReportCount() {
        // A new service is created on each call. A null group id is sent as -1.
        val service: GroupApiService = HttpClientManager.getDefaultRetrofit().create<GroupApiService>(GroupApiService::class.java)
        // bindUntilDestroy ties the request to this activity's lifetime, so a late response does
        // not reach the destroyed screen.
        service.requestUnresolvedReportCount(mGroupInfo.id ?: -1).compose(this.bindUntilDestroy())
            .compose(HttpClientManager.wrapResponse<GroupUnresolvedReportCountModel>())
            .subscribe(object : BaseResponseObserver<GroupUnresolvedReportCountModel>() {
                public override fun onSuccess(t: GroupUnresolvedReportCountModel?) {
                    // A null model or null field is shown as 0. Only success is handled here.
                    textManageReport.setRightText(getString(R.string.group_unresolved_report_count, t?.unresolved_counts ?: 0))
                }
            })
    }

    /**
     * Nothing is sent until the user confirms the dialog. The empty negative callback means
     * cancelling only closes it.
     */
    private fun resignManager() {
        val title = getString(R.string.dialog_title_resign_manager)
        val content = getString(R.string.dialog_content_resign_manager)
        DialogUtils.showConfirmDialog(this, title, content, object : DialogUtils.PositiveCallback {
            override fun onPositiveClicked() {
                val service: GroupApiService = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                service.resignManager(mGroupInfo.id ?: -1).compose(bindUntilDestroy())
                    .compose(HttpClientManager.wrapResponse<Any>())
                    .subscribe(object : BaseResponseObserver<Any>() {
                        public override fun onSuccess(t: Any?) {
                            SafeToast.showShort(this@GroupManageActivity, "已卸任副岛主")
                            // RESULT_OK reaches the caller's onActivityResult for request 8005
                            // before this screen finishes.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    })
            }
        }, object : DialogUtils.NegativeCallback {
            override fun onNegativeCallback() {
            }
        })
    }

    /**
     * Null counts are shown as 0. This runs in onCreate and again after each leader or topic
     * event.
     */
    private fun updateCount() {
        textManageTopic.setRightText(getString(com.obrovan.group.R.string.active_topic_count, mGroupInfo.active_topics_count ?: 0))
        textManageManager.setRightText(getString(com.obrovan.group.R.string.group_leader_count, mGroupInfo.managers_count ?: 0))
    }

    override fun registerRxBusEvents() {
        // The base class registrations run first, and this screen's consumers are added after
        // them.
        super.registerRxBusEvents()
        registerRxBusEvent(OnEditGroupInfoEvent::class.java, object : SafeConsumer<OnEditGroupInfoEvent>() {
            override fun consume(t: OnEditGroupInfoEvent?) {
                // A null event or an unknown editType changes nothing. These fields are not shown
                // here; they update the object that later screens receive.
                when (t?.editType) {
                    OnEditGroupInfoEvent.EDIT_POST_HINT -> mGroupInfo.post_placeholder = t.editContent
                    OnEditGroupInfoEvent.EDIT_AVATAR -> mGroupInfo.image = t.editContent
                    OnEditGroupInfoEvent.EDIT_INTRO -> mGroupInfo.intro = t.editContent
                    OnEditGroupInfoEvent.EDIT_RULE -> mGroupInfo.regulation = t.editContent
                }
            }
        })
        registerRxBusEvent(OnGroupLeaderChangeEvent::class.java, object : SafeConsumer<OnGroupLeaderChangeEvent>() {
            override fun consume(event: OnGroupLeaderChangeEvent?) {
                if (event != null) {
                    // The event's leaderCount replaces the stored count; it is not added to it.
                    mGroupInfo.managers_count = event.leaderCount
                    updateCount()
                }
            }
        })
        registerRxBusEvent(OnTopicChangeEvent::class.java, object : SafeConsumer<OnTopicChangeEvent>() {
            override fun consume(event: OnTopicChangeEvent?) {
                if (event != null) {
                    // A null count starts at 0. Opening adds one, and closing subtracts one but
                    // never goes below zero. For example, 0 on close stays 0, and 2 on open
                    // becomes 3.
                    val count = mGroupInfo.active_topics_count ?: 0
                    if (event.isOpen) mGroupInfo.active_topics_count = count + 1
                    else mGroupInfo.active_topics_count = if (count > 0) count - 1 else 0
                    updateCount()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Each screen receives the same mGroupInfo object, including any changes made by bus
            // events.
            com.obrovan.group.R.id.text_edit_info -> EditGroupInfoActivity.start(this, mGroupInfo)
            com.obrovan.group.R.id.text_manage_topic -> ManageTopicActivity.start(this, mGroupInfo)
            com.obrovan.group.R.id.text_manage_post -> ManagePunishPostActivity.start(this, mGroupInfo)
            com.obrovan.group.R.id.text_manage_user -> ManagePunishUserActivity.start(this, mGroupInfo)
            // A null group name is passed as an empty string, and the owner flag tells the reports
            // screen the user's role.
            com.obrovan.group.R.id.text_manage_report -> GroupHandleReportsActivity.launch(this, mGroupInfo.id, mGroupInfo.name ?: "", mGroupInfo.isOwner())
            com.obrovan.group.R.id.text_manage_manager -> ManageLeaderActivity.start(this, mGroupInfo)
            com.obrovan.group.R.id.text_arrange_report_manager -> {
                GroupArrangePeopleHandleReportingActivity.launch(this, mGroupInfo.id, mGroupInfo.isOwner())
            }
            com.obrovan.group.R.id.tv_resign_manager -> {
                resignManager()
            }
        }
    }

    /**
     * The request code and result code are ignored, so returning from any child screen reloads the
     * unresolved report count.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 设置处理操作事件返回 进行数据更新
        loadUnresolvedReportCount()
    }

}
