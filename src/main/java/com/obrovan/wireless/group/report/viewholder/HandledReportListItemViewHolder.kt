/*
 * Binds one report entry, a GroupReportModel, onto a list row whose child views are looked up once
 * when the holder is built. renderView is the single entry point and must run on each bind. It
 * fills the report type, reason, time and reporter. It then switches the headcount, group name,
 * handle button, reported content and moderation buttons according to the model's counts, state,
 * target type and flags. Theme switching adds nothing beyond the base class.
 */
package com.obrovan.wireless.group.report.viewholder

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.view.EmojiImageGetter
import com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume
import com.sybevik.jianshu.core.http.models.group.report.GroupReportModel
import com.obrovan.group.R

import jianshu.foundation.util.DateFormatUtil

/**
 * Each view reference is nullable, so every write uses ?. and a missing view is skipped rather
 * than failing.
 */
class HandledReportListItemViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
    private var tv_report_type: TextView? = itemView.findViewById(R.id.tv_report_type)
    var tv_handle: TextView? = itemView.findViewById(R.id.tv_handle)
    private var tv_report_reason: TextView? = itemView.findViewById(R.id.tv_report_reason)
    var tv_report_content: EmojiTextViewFixTouchConsume? = itemView.findViewById(R.id.tv_report_content)
    var tv_action1: TextView? = itemView.findViewById(R.id.tv_action1)
    var tv_action2: TextView? = itemView.findViewById(R.id.tv_action2)
    var tv_action3: TextView? = itemView.findViewById(R.id.tv_action3)
    var tv_the_report_guy: TextView? = itemView.findViewById(R.id.tv_the_report_guy)
    private var tv_report_time: TextView? = itemView.findViewById(R.id.tv_report_time)
    var tv_group_name: TextView? = itemView.findViewById(R.id.tv_group_name)
    var tv_view_detail: TextView? = itemView.findViewById(R.id.tv_view_detail)
    var tv_total_people: TextView? = itemView.findViewById(R.id.tv_total_people)

    @SuppressLint("SetTextI18n")
    fun renderView(groupId: Long, itemData: GroupReportModel) {
        tv_report_type?.text = "举报类型：${itemData.action_option?.content}"
        tv_report_reason?.text = itemData.reason
        // TextUtils.isEmpty is true for both null and "", so the reason row is hidden in either
        // case.
        tv_report_reason?.visibility = if (TextUtils.isEmpty(itemData.reason)) View.GONE else View.VISIBLE
        tv_report_time?.text = DateFormatUtil.formatTime(itemData.created_at)
        tv_the_report_guy?.text = itemData.user?.nickname

        // With children_count 3 the row shows "等3人，" and the detail link; with 1 or 0 both are
        // hidden.
        if (itemData.children_count > 1) {
            tv_total_people?.text = "等${itemData.children_count}人，"
            tv_total_people?.visibility = View.VISIBLE
            tv_view_detail?.visibility = View.VISIBLE
        } else {
            tv_total_people?.visibility = View.GONE
            tv_view_detail?.visibility = View.GONE
        }

        tv_group_name?.text = "《${itemData.group?.name}》"
        // A positive groupId hides the group name; 0 or a negative id shows it.
        tv_group_name?.visibility = if (groupId > 0L) View.GONE else View.VISIBLE
        // "unresolved" gives an enabled, unselected button, and "resolved" gives a selected,
        // disabled one. Any other state, including null, hides the button.
        when(itemData.state) {
            "unresolved" -> {
                tv_handle?.text = "处理"
                tv_handle?.visibility = View.VISIBLE
                tv_handle?.isSelected = false
                tv_handle?.isEnabled = true
            }
            "resolved" -> {
                tv_handle?.text = "已处理"
                tv_handle?.visibility = View.VISIBLE
                tv_handle?.isSelected = true
                tv_handle?.isEnabled = false
            }
            else -> tv_handle?.visibility = View.GONE
        }
        // Only the post-comment and post target types set the content and tv_action1; any other
        // target_type leaves both as they already were.
        if (itemData.target_type == GroupReportModel.REPORT_TYPE_POST_COMMENT) { // 帖子评论
            tv_report_content?.setHtmlWithImages(itemData.target_post_comment?.content, EmojiImageGetter(tv_report_content, itemView.context))
            tv_report_content?.movementMethod = EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance()
            tv_action1?.text = if (itemData.comment_dismissed) "评论已隐藏" else "隐藏评论"
            tv_action1?.isEnabled = !itemData.comment_dismissed
        } else if (itemData.target_type == GroupReportModel.REPORT_TYPE_POST) { // 帖子
            // A post whose content is null or empty falls back to its title.
            tv_report_content?.setHtmlWithImages(if (TextUtils.isEmpty(itemData.target_post?.content)) itemData.target_post?.title else itemData.target_post?.content, EmojiImageGetter(tv_report_content, itemView.context))
            tv_report_content?.movementMethod = EmojiTextViewFixTouchConsume.LinkTouchMovementMethod.getInstance()
            tv_action1?.text = if (itemData.post_hidden) "帖子已隐藏" else "隐藏帖子"
            tv_action1?.isEnabled = !itemData.post_hidden
        }
        // Each label shows the applied wording when its flag is true and the action wording
        // otherwise. The button stays enabled only while that action has not been applied.
        tv_action2?.text = if (itemData.author_silenced) "已禁言" else "禁言TA"
        tv_action3?.text = if (itemData.author_banished) "已拉黑" else "拉黑TA"
        tv_action2?.isEnabled = !itemData.author_silenced
        tv_action3?.isEnabled = !itemData.author_banished
    }

    /**
     * Adds nothing to the base theme handling; it only delegates to super.
     */
    override fun switchTheme(typedValue: TypedValue) {
        super.switchTheme(typedValue)
    }
}
