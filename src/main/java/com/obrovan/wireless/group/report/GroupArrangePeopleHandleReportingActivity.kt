/*
 * Shows a group's managers who handle reports and, for the group owner, lets them change who is on
 * duty. When the activity opens, it loads the managers from the group API. It keeps the full list
 * and the on-duty subset, and shows the subset with an "on duty / total" count. The owner's
 * toolbar button switches the shared adapter into edit mode, which lists everyone with a check
 * icon. Tapping the icon flips each model's on_duty flag in place. Pressing the button again sends
 * the checked user ids to the server and, on success, rebuilds the subset from those same flags.
 */
package com.obrovan.wireless.group.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.GroupStuffInfo
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.group.GroupMemberInfoModel
import com.obrovan.group.R
import jianshu.foundation.util.ImageUrlUtil

/**
 * 安排人员处理举报
 */
class GroupArrangePeopleHandleReportingActivity : BaseJianShuActivity() {
    /**
     * Both views are set once in onCreate and stay null until then, so every use goes through a
     * safe call.
     */
    private var mRecyclerView: RecyclerView? = null
    private var mTvEditMode: TextView? = null
    private var mAdapter: MyManagerGroupFragmentAdapter? = null

    /**
     * Read from the "KEY_BOOLEAN" extra; only when it is true does the edit button appear and can
     * the on-duty set change.
     */
    private var mIsOwner: Boolean = false
    /**
     * Drives the toolbar button: false means the next tap enters edit mode, true means the next
     * tap submits the selection.
     */
    private var mIsEditMode: Boolean = false
    private var mGroupId: Long = 0
    private var tv_report_ratio: TextView? = null
    private var tv_report_explain: TextView? = null

    /**
     * Built from mGroupManagerList by filterReportManagerList, so both lists hold the same model
     * instances and a toggle in edit mode shows up in both.
     */
    private var mGroupReportManagerList: List<GroupMemberInfoModel>? = mutableListOf()//网络过滤之后的数据，获取在列操作处理比例时
    private var mGroupManagerList: List<GroupMemberInfoModel>? = mutableListOf()//群管太数据



    override fun getReplaceableViewId() = R.id.refresh_view

    companion object {
        /**
         * Starts only with a non-null context and a group id that is null or non-zero, so a zero
         * id opens nothing.
         */
        fun launch(activity: Context?, groupId: Long?, isOwner: Boolean) {
            if (activity != null && (groupId == null || groupId != 0L)) {
                val intent = Intent(activity, GroupArrangePeopleHandleReportingActivity::class.java)
                intent.putExtra("KEY_BOOLEAN", isOwner)
                intent.putExtra("KEY_ID", groupId)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Keeps members whose on_duty is true, in their original order; an empty input or no one on
     * duty gives an empty list.
     */
    private fun filterReportManagerList(reportManagerList: List<GroupMemberInfoModel>): List<GroupMemberInfoModel>{
        val list = mutableListOf<GroupMemberInfoModel>()
        reportManagerList.forEach {
            if (it.on_duty) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Reads the adapter's current items, not the cached lists, so it sees the on_duty flags the
     * check icons just flipped. It skips null items and members without a user, so a checked
     * member with no user adds no id.
     */
    private fun getOnDutyGuyUserIds(): List<Long> {
        val list = mutableListOf<Long>()
        mAdapter?.let {
            (it.allItems as List<GroupMemberInfoModel>).forEach {
                if (it != null && it.on_duty) {
                    it.user?.let {
                        list.add(it.id)
                    }
                }
            }
        }
        return list
    }

    /**
     * Asks for members with role ids 1 and 2 and a fixed value of 30, then fills both cached lists
     * and shows the on-duty subset. bindUntilDestroy ties the request to this activity's lifetime.
     */
    private fun loadData(groupId: Long) {
        showSwipeRefreshLayout()
        val roles = arrayListOf<Long>(1, 2)
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .checkCurrentGroupMemberInfo(groupId, roles, 30)
                .compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<List<GroupMemberInfoModel>?>() {
                    override fun onSuccess(list: List<GroupMemberInfoModel>?) {
                        // A null body leaves the earlier lists and adapter contents untouched.
                        list?.let {
                            mGroupManagerList = it
                            mGroupReportManagerList = filterReportManagerList(it)
                            mAdapter?.setItems(mGroupReportManagerList)
                            renderingUIAfterRequestData()
                        }
                    }

                    override fun onComplete() {
                        hideSwipeRefreshLayout()
                        // After the first completed load, pull-to-refresh is turned off, so later
                        // reloads come only from onRetryClicked; the error path leaves it enabled.
                        swipeRefreshLayout?.isEnabled = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showFailedView()
                        hideSwipeRefreshLayout()
                    }
                })
    }

    override fun onRetryClicked() {
        loadData(mGroupId)
    }

    override fun showNavigationIcon() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extras are read before loadData, which needs mGroupId.
        mGroupId = intent?.getLongExtra("KEY_ID", 0) ?: 0
        mIsOwner = intent?.getBooleanExtra("KEY_BOOLEAN", false) ?: false

        setContentView(R.layout.activity_group_arrange_people_handle_reporting)

        mRecyclerView = findViewById(R.id.recycler_view)
        tv_report_explain = findViewById(R.id.tv_report_explain)
        tv_report_ratio = findViewById(R.id.tv_report_ratio)
        // This layout manager never reports vertical scrolling, so the list does not scroll by
        // itself.
        val layoutManager = object : LinearLayoutManager(this ) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mRecyclerView?.layoutManager = layoutManager

        // The adapter is attached before loadData runs, so onSuccess always has a target for
        // setItems.
        val adapter = MyManagerGroupFragmentAdapter(this)
        mRecyclerView?.adapter = adapter
        adapter.disableFooter()
        mAdapter = adapter

        setToolbarTitle(if (mIsOwner) R.string.title_arrange_people_handel_report else R.string.title_people_handel_report)

        findViewById<View>(R.id.iv_nav)?.setOnClickListener({ onBackPressed() })

        setSwipeRefreshLayout(findViewById(R.id.refresh_view))

        if(mIsOwner){
            mTvEditMode = findViewById<TextView>(R.id.toolbar_add)?.apply {
                visibility = View.VISIBLE
                text = "修改"
                setTextColor(resources.getColor(R.color.red_ea6f5a))
                // isRapidClick drops repeated taps. In edit mode a tap submits through
                // switchToNormalMode, which turns edit mode off only after the server accepts.
                // Otherwise the tap enters edit mode at once.
                setOnClickListener({ v ->
                    if (!ViewUtils.isRapidClick()) {
                        if (mIsEditMode) {
                            switchToNormalMode()
                        } else {
                            mIsEditMode = mIsEditMode.not()
                            renderUIByEditMode(mIsEditMode)
                        }
                    }
                })
            }
        }

        loadData(mGroupId)
    }


    /**
     * Edit mode hides the count and explanation and lists every manager with check icons. Normal
     * mode lists only on-duty managers. notifyDataSetChanged rebinds every row so each holder
     * reads the new isEditMode.
     */
    private fun renderUIByEditMode(editMode: Boolean) {

        mTvEditMode?.text = if (editMode) "确定" else "修改"
        tv_report_ratio?.visibility = if (editMode) {
            View.GONE
        } else {
            View.VISIBLE
        }
        tv_report_explain?.visibility = if (editMode) {
            View.GONE
        } else {
            View.VISIBLE
        }
        mAdapter?.setEditMode(editMode)
        mAdapter?.setItems(if (editMode) mGroupManagerList else mGroupReportManagerList)
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Builds the "on duty/total" text, for example 2 on duty out of 5 loaded gives "2/5", and puts
     * it into the group_report_manager_count string.
     */
    private fun renderingUIAfterRequestData() {
        val totalGuys = mGroupManagerList?.size
        val onDutyGuys = mGroupReportManagerList?.size
        val ratio = "$onDutyGuys/$totalGuys"
        tv_report_ratio?.text = String.format(this.getString(R.string.group_report_manager_count), ratio)
        tv_report_explain?.visibility = View.VISIBLE
    }

    /**
     * Refuses to submit when no member is checked, showing a toast and staying in edit mode.
     * Otherwise it sends the checked ids with a blocking progress dialog.
     */
    private fun switchToNormalMode() {
        val userIds = getOnDutyGuyUserIds()
        if (userIds.isEmpty()) {
            SafeToast.showShort(this, "举报处理员至少选择一人")
            return
        }
        showLargeProgress()
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .assignGroupReportsToSomeBody(mGroupId, userIds)
                .compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<ResponseBean?>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // On failure, edit mode stays on and the flipped flags stay as the user
                        // left them, so the owner can try again.
                        dismissLargeProgress()
                    }

                    override fun onSuccess(t: ResponseBean?) {
                        // Refilters from the adapter's full edit-mode list, so the new subset
                        // matches exactly what was sent.
                        val allItems = mAdapter?.allItems as List<GroupMemberInfoModel>
                        mGroupReportManagerList = filterReportManagerList(allItems)
                        mIsEditMode = false
                        renderUIByEditMode(mIsEditMode)
                        renderingUIAfterRequestData()
                        dismissLargeProgress()
                        SafeToast.showShort(this@GroupArrangePeopleHandleReportingActivity, "举报处理员修改成功")
                    }
                })
    }

    class MyManagerGroupFragmentAdapter(var context: Context) : AutoFlipOverRecyclerViewAdapter<GroupMemberInfoModel>() {

        private var mInflater: LayoutInflater = LayoutInflater.from(context)
        /**
         * Read only at bind time, so a change needs a rebind before rows show it.
         */
        private var isEditMode = false

        override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
            return MyManagerGroupViewHolder(context, mInflater.inflate(R.layout.item_check_and_arrange_sb_for_handle_group_report, parent, false))
        }

        fun setEditMode(isEditMode: Boolean) {
            this.isEditMode = isEditMode
        }

        /**
         * Each row is cast to MyManagerGroupViewHolder, the only holder type
         * onCreateItemViewHolder makes.
         */
        override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
            val viewHolder = holder as MyManagerGroupViewHolder
            viewHolder.renderView(getItem(position), isEditMode)
        }


    }

    class MyManagerGroupViewHolder(var context: Context, itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        /**
         * Avatar size in pixels, used both to request a width-limited image URL and as the load
         * size.
         */
        private val dp45 = DeviceUiUtils.dpToPx(45f)
        private var groupIcon: RoundedImageView? = null//图标
        private var groupTitle: TextView? = null//标题
        private var groupRole: TextView? = null
        private var ivChecked: ImageView? = null

        init {
            groupIcon = itemView.findViewById(R.id.group_avatar)
            groupTitle = itemView.findViewById(R.id.tv_group_name)
            groupRole = itemView.findViewById(R.id.tv_group_role)
            ivChecked = itemView.findViewById(R.id.iv_checked)
        }

        /**
         * The check icon always shows the model's on_duty state, but it is visible and gets a
         * click listener only in edit mode.
         */
        fun renderView(itemData: GroupMemberInfoModel, isEditMode: Boolean) {
            groupTitle?.text = itemData.user?.nickname
            groupRole?.visibility = View.VISIBLE
            groupRole?.text = GroupStuffInfo.Companion.getLabelText(itemData.group_role)
            groupIcon?.setOval(true)
            ImageLoader.loadImageNoCache(itemView?.context, groupIcon, ImageUrlUtil.widthLimitedUrl(itemData.user?.avatar, dp45, dp45), dp45, dp45)

            ivChecked?.let {
                it.visibility = if (isEditMode) View.VISIBLE else View.GONE

                val resResult = if (itemData.on_duty) R.drawable.icon_choice_active else R.drawable.icon_choice_close
                it.setImageResource(resResult)

                if(isEditMode){
                    // Flips on_duty on the bound model object itself and redraws only this icon.
                    // Because the adapter, getOnDutyGuyUserIds and both cached lists share that
                    // object, no separate selection set is kept.
                    it.setOnClickListener( View.OnClickListener {
                        itemData.on_duty = itemData.on_duty.not()
                        ivChecked?.let {
                            val resResult1 = if (itemData.on_duty) R.drawable.icon_choice_active else R.drawable.icon_choice_close
                            it.setImageResource(resResult1)
                        }
                    })
                }
            }
        }
    }
}
