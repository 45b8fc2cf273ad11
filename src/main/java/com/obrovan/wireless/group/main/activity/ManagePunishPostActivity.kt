/*
 * Lets a moderator review a group's punished posts, using a GroupInfoResp passed in the launch
 * intent. onCreate stores that object before initView, and the group id from it goes to the two
 * presenters handed to the base screen, one per tab. Tapping a row opens the post; tapping its
 * action button picks a confirm dialog by the item's punish action code. Confirming sends one
 * GroupApiService request, and on success the activity shows a toast, calls removePunishItem with
 * the tapped position and sends an analytics event carrying the group name.
 */
package com.obrovan.wireless.group.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.group.IPunishModel
import com.flyco.tablayout.listener.CustomTabEntity
import com.obrovan.group.R
import com.obrovan.wireless.group.main.presenter.ManagePunishListContract
import com.obrovan.wireless.group.main.presenter.ManagePunishPostPresenter
import com.obrovan.wireless.group.main.presenter.PunishPostRecordPresenter
import com.obrovan.wireless.group.main.widget.GroupAttentionDialog
import com.obrovan.wireless.post.activity.PostDetailActivity
import com.obrovan.wireless.topic.model.TabEntity
import com.obrovan.wireless.tracker.EventTracker

class ManagePunishPostActivity : BaseManagePunishActivity() {

    /**
     * Assigned only in onCreate, so the presenter factories and success callbacks must not run
     * before it; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mGroupInfo: GroupInfoResp

    /**
     * 取消隐藏
     */
    private fun cancelHidePost(position: Int, punishModel: IPunishModel) {
        val title = getString(R.string.dialog_title_cancel_hide_post)
        val desc = getString(R.string.dialog_desc_cancel_hide_post)
        DialogUtils.showConfirmDialog(this, title, desc, object : DialogUtils.PositiveCallback {
            override fun onPositiveClicked() {
                // The post id is sent as a string with the mode "display"; bindUntilDestroy ties
                // the request to this activity's lifetime before the response is unwrapped.
                HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                    .dismissPost(punishModel.getPostId().toString(), "display")
                    .compose(bindUntilDestroy())
                    .compose(HttpClientManager.wrapResponse<ResponseBean>())
                    .subscribe(object : BaseResponseObserver<ResponseBean>() {
                        override fun onSuccess(t: ResponseBean?) {
                            SafeToast.showShort(this@ManagePunishPostActivity, "已取消隐藏")
                            // Uses the position captured when the action button was tapped, not a
                            // fresh lookup of the item.
                            removePunishItem(position)
                            val analysisParams = EventTracker.newAnalysisParams("cancel_hide_island_post")
                            analysisParams.putParam("island", mGroupInfo.name)
                            analysisParams.send()
                        }
                    })
            }
        }, object : DialogUtils.NegativeCallback {
            // Left empty so that dismissing the dialog sends no request and leaves the list
            // unchanged.
            override fun onNegativeCallback() {

            }
        })
    }

    /**
     * 开放评论
     */
    private fun allowCommentPost(position: Int, punishModel: IPunishModel) {
        val title = getString(R.string.dialog_title_allow_comment_post)
        val desc = getString(R.string.dialog_desc_allow_comment_post)
        DialogUtils.showConfirmDialog(this, title, desc, object : DialogUtils.PositiveCallback {
            override fun onPositiveClicked() {
                // Same flow as cancelHidePost, but calls avoidReply with the mode "commentable"
                // and logs a different event name.
                HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                    .avoidReply(punishModel.getPostId().toString(), "commentable")
                    .compose(bindUntilDestroy())
                    .compose(HttpClientManager.wrapResponse<ResponseBean>())
                    .subscribe(object : BaseResponseObserver<ResponseBean>() {
                        override fun onSuccess(t: ResponseBean?) {
                            SafeToast.showShort(this@ManagePunishPostActivity, "已允许评论")
                            removePunishItem(position)
                            val analysisParams = EventTracker.newAnalysisParams("open_island_post_comment")
                            analysisParams.putParam("island", mGroupInfo.name)
                            analysisParams.send()
                        }
                    })
            }
        }, object : DialogUtils.NegativeCallback {
            override fun onNegativeCallback() {

            }
        })
    }


    override fun getOnItemClickListener(): BaseRecyclerViewAdapter.OnItemClickedListener? {
        return object : BaseRecyclerViewAdapter.OnItemClickedListener {
            override fun onItemClicked(view: View?, position: Int) {
                // A null item for this position makes the tap do nothing.
                val punishModel = getPunishItem(position)
                if (punishModel != null) {
                    // The third argument is a fixed source label, passed the same way for every
                    // row.
                    PostDetailActivity.launch(
                        this@ManagePunishPostActivity,
                        punishModel.getPostId().toString(),
                        "举报管理"
                    )
                }
            }
        }
    }

    override fun getOnActionBtnClickListener(): BaseRecyclerViewAdapter.OnItemClickedListener? {
        return object : BaseRecyclerViewAdapter.OnItemClickedListener {
            override fun onItemClicked(view: View?, position: Int) {
                val punishModel = getPunishItem(position)
                if (punishModel != null) {
                    // Example: an item with action 1 leads to dismissPost(id, "display"), one with
                    // action 5 leads to avoidReply(id, "commentable"), and any other code ignores
                    // the tap.
                    when (punishModel.getPunishAction()) {
                        // 隐藏帖子
                        1 -> cancelHidePost(
                            position,
                            punishModel
                        )
                        // 禁评帖子
                        5 -> allowCommentPost(
                            position,
                            punishModel
                        )
                    }
                }
            }
        }
    }

    override fun getTabTitles(): ArrayList<CustomTabEntity> {
        val hidePostTitle = getString(R.string.tab_hide_post)
        val recordTitle = getString(R.string.tab_post_manage_record)
        // Returns two tabs in a fixed order: hidden posts first, then the post management record.
        return arrayListOf<CustomTabEntity>(TabEntity(hidePostTitle), TabEntity(recordTitle))
    }

    override fun getManageListPresenter(): ManagePunishListContract.Presenter? {
        // Reads mGroupInfo, so this must only be called after onCreate has assigned it.
        return ManagePunishPostPresenter().apply {
            groupId = mGroupInfo.id
        }
    }

    override fun getManageRecordPresenter(): ManagePunishListContract.Presenter? {
        // Gets the same group id as the list presenter, so both tabs show data for one group.
        return PunishPostRecordPresenter().apply {
            groupId = mGroupInfo.id
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing, casting null to the non-null type throws and the activity fails
        // to start; start() avoids this by refusing a null group.
        mGroupInfo = intent.getSerializableExtra("KEY_DATA") as GroupInfoResp

        setToolbarTitle(R.string.title_manage_post)
        // The ?. skips the listener when the layout has no iv_nav view.
        findViewById<View>(R.id.iv_nav)?.setOnClickListener {
            onBackPressed()
        }

        // Runs after mGroupInfo is set, so anything it triggers can read the group.
        initView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the explain item gets extra handling here; every item still falls through to super,
        // and its result is returned.
        if (item.itemId == R.id.action_explain) {
            val title = getString(R.string.dialog_title_manage_post_explain)
            val content = getString(R.string.dialog_content_manage_post_explain)
            // The trailing lambda is empty, so closing the dialog has no further effect.
            GroupAttentionDialog.showManageExplainDialog(this, title, content) {}
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Entry point for this screen: a null group returns without launching, and otherwise the
         * group is stored under the same "KEY_DATA" key that onCreate reads.
         */
        fun start(context: Context, groupInfoResp: GroupInfoResp?) {
            if (groupInfoResp == null) {
                return
            }
            val intent = Intent(context, ManagePunishPostActivity::class.java)
            intent.putExtra("KEY_DATA", groupInfoResp)
            context.startActivity(intent)
        }

    }
}
