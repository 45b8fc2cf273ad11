/*
 * Backs a list of already-handled group reports, showing each report in a row whose buttons let a
 * moderator act on the reported post, comment or author. Each button opens a dialog through
 * displayReportActionDialog, passing a numeric action code and a title. When an action succeeds,
 * the matching flag on the row's model is updated and the row is refreshed so that renderView
 * shows the new state. The one GroupHandlingReportManager holds the dialog and the network calls
 * and is shared by every row.
 */
package com.obrovan.wireless.group.report.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.group.report.GroupReportModel
import com.obrovan.group.R
import com.obrovan.wireless.group.report.GroupHandlingReportManager
import com.obrovan.wireless.group.report.GroupReportGuysListDialogFragment
import com.obrovan.wireless.group.report.viewholder.HandledReportListItemViewHolder
import com.obrovan.wireless.post.activity.PostCommentDetailActivity
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.util.ParseUtil2

/**
 * groupId is copied into a mutable property so that it can be changed after construction and is
 * read again at each bind.
 */
class HandledReportListFragmentAdapter(groupId: Long) : AutoFlipOverRecyclerViewAdapter<GroupReportModel>() {

    var groupId: Long = groupId
    /**
     * The property is nullable but starts with a manager, so every ?. call on it runs unless it is
     * set to null later.
     */
    private var handelReportManager: GroupHandlingReportManager? = GroupHandlingReportManager()

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        val layoutInflater = LayoutInflater.from(parent?.context)
        val root = layoutInflater.inflate(R.layout.item_group_handled_report, parent, false)
        return HandledReportListItemViewHolder(root)
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        // The cast assumes onCreateItemViewHolder is the only source of holders for this adapter.
        val viewHolder = holder as HandledReportListItemViewHolder
        val context = holder.itemView.context
        val item = getItem(position)
        // Draws the row from the model first, and then attaches the click listeners that act on
        // that same model.
        viewHolder.renderView(groupId, item)

        // Listeners are set again on every bind, so a recycled holder's buttons always act on the
        // item at the current position.
        viewHolder.tv_handle?.setOnClickListener {
            displayReportActionDialog(context, item, 17, "举报处理结果", position)
        }

        // Opening the content and the first action depend on the target type: posts use action
        // code 1 and comments use 15. For any other type neither listener is set here.
        if (item.target_type == GroupReportModel.REPORT_TYPE_POST) {
            viewHolder.tv_report_content?.setOnEmojiTextViewClickListener {
                BusinessBus.post(context, "group/startPostDetail/", item.target_post?.slug, "举报管理")
            }
            viewHolder.tv_action1?.setOnClickListener {
                displayReportActionDialog(context, item, 1, "隐藏帖子", position)
            }
        } else if (item.target_type == GroupReportModel.REPORT_TYPE_POST_COMMENT) {
            viewHolder.tv_report_content?.setOnEmojiTextViewClickListener {
                // The context is cast to Activity for a start-for-result call. A missing comment
                // id is passed as 0.
                PostCommentDetailActivity.startForResult(context as Activity, item.target_post_comment?.id
                        ?: 0L, "举报管理")
            }
            viewHolder.tv_action1?.setOnClickListener {
                displayReportActionDialog(context, item, 15, "隐藏评论", position)
            }
        }

        // Codes 11 and 13 are offered for every target type; the author is chosen later, inside
        // displayReportActionDialog.
        viewHolder.tv_action2?.setOnClickListener {
            displayReportActionDialog(context, item, 11, "禁言作者", position)
        }
        viewHolder.tv_action3?.setOnClickListener {
            displayReportActionDialog(context, item, 13, "拉黑作者", position)
        }

        viewHolder.tv_group_name?.setOnClickListener {
            BusinessBus.post(context, "group/startGroupDetail/", item.group?.slug, "其他")
        }
        // The reporter's id is converted with ParseUtil2.longToString before routing, because the
        // route takes a string argument.
        viewHolder.tv_the_report_guy?.setOnClickListener {
            BusinessBus.post(context, "user/UserCenterActivity", ParseUtil2.longToString(item.user?.id))
        }
        viewHolder.tv_view_detail?.setOnClickListener {
            // The dialog fragment needs a FragmentActivity to be shown, so with any other context
            // the tap does nothing.
            if (context is FragmentActivity) {
                GroupReportGuysListDialogFragment.newInstance(item.id).show(context)
            }
        }

    }

    /**
     * reportType selects the branch that runs once the dialog is confirmed. A code with no
     * matching branch does nothing.
     */
    internal fun displayReportActionDialog(context: Context, itemData: GroupReportModel?, reportType: Int, dialogTitle: String, position: Int) {
        // The lambda receives the dialog, the moderator's remark and the chosen rule; the rule's
        // key goes to the request, and code 17 also tracks the rule's content.
        handelReportManager?.showReportActionDialog(context, reportType, dialogTitle, { dialog, operatorRemark, rule ->
            when (reportType) {
                // hide the reported post
                1 -> {
                    // The hide request is sent only when the report has a target post, because its
                    // slug is needed.
                    itemData?.target_post?.let { modelPost ->
                        handelReportManager?.dismissPost(context, itemData.id, modelPost.slug, rule?.key, operatorRemark, object : SingleCallback<Boolean> {
                            // The Boolean argument is never read, so the flag is set whenever the
                            // callback runs.
                            override fun onCallback(t: Boolean?) {
                                itemData.post_hidden = true
                                notifyItemChanged(position)
                            }
                        })
                    }
                }
                // silence the author
                11 -> {
                    itemData?.let {
                        // For a report on a comment, the comment's author is targeted; otherwise
                        // the post's author is. For example, a report on a comment by user 42
                        // sends 42.
                        val userId = if (it.isReportPostComment) {
                            it.target_post_comment?.user?.id
                        } else {
                            it.target_post?.user?.id
                        }
                        // A missing group id or user id is sent as 0 rather than skipping the
                        // request.
                        handelReportManager?.silenceThisGuy(context, it.id, it.group?.id ?: 0, userId
                                ?: 0, rule?.key, operatorRemark, object : SingleCallback<Boolean> {
                            override fun onCallback(t: Boolean?) {
                                itemData.author_silenced = true
                                notifyItemChanged(position)
                            }
                        })
                    }
                }
                // banish the author
                13 -> {
                    itemData?.let {
                        val userId = if (it.isReportPostComment) {
                            it.target_post_comment?.user?.id
                        } else {
                            it.target_post?.user?.id
                        }
                        handelReportManager?.banishedThisGuy(context, it.id, it.group?.id ?: 0, userId
                                ?: 0, rule?.key, operatorRemark, object : SingleCallback<Boolean> {
                            override fun onCallback(t: Boolean?) {
                                itemData.author_banished = true
                                notifyItemChanged(position)
                            }
                        })
                    }
                }
                // hide the reported comment
                15 -> {
                    itemData?.let {
                        // The comment id is passed as it is, so it can be null.
                        handelReportManager?.dismissedPostComment(context, it.id, it.target_post_comment?.id, rule?.key, operatorRemark, object : SingleCallback<Boolean> {
                            override fun onCallback(t: Boolean?) {
                                itemData.comment_dismissed = true
                                notifyItemChanged(position)
                            }
                        })
                    }
                }
                // mark the report as resolved
                17 -> {
                    // Unlike the other branches, this one does not require itemData, so the
                    // request can be sent with a null id.
                    handelReportManager?.handelReport(context, itemData?.id, rule?.key, operatorRemark, object : SingleCallback<Boolean> {
                        override fun onCallback(t: Boolean?) {
                            // The new state is set on the local model only, and notifyItemChanged
                            // then redraws the row at the position captured when it was bound.
                            itemData?.state = "resolved"
                            notifyItemChanged(position)
                            // Records the group name and the rule content of the completed report
                            // as one list event.
                            EventTracker.trackListEvent("complete_island_report", EventTracker.toStringList("island", "result"), EventTracker.toList(itemData?.group?.name, rule?.content))
                        }
                    })
                }
            }
        })
    }
}
