/*
 * Shows the users who filed a group report, one row each with the reporter's nickname, the chosen
 * report option's text and an optional extra reason. onCreateItemViewHolder inflates a row and
 * wraps it in GroupReportGuysListViewHolder. onBindItemViewHolder casts back to that type, fills
 * the row through renderView and makes the nickname open that user's page through BusinessBus.
 */
package com.obrovan.wireless.group.report.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.group.report.GroupReportUserModel
import com.obrovan.group.R

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ParseUtil2

class GroupReportGuysListAdapter(var context: Context?) : AutoFlipOverRecyclerViewAdapter<GroupReportUserModel>() {

    class GroupReportGuysListViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        var tv_report_people_name: TextView? =
            itemView.findViewById(R.id.tv_report_people_name)

        private var tv_report_type: TextView? = itemView.findViewById(R.id.tv_report_type)
        private var tv_report_reason: TextView? = itemView.findViewById(R.id.tv_report_reason)

        @SuppressLint("SetTextI18n")
        fun renderView(itemData: GroupReportUserModel) {
            tv_report_people_name?.text = itemData.user?.nickname
            tv_report_type?.text = "举报类型：${itemData.action_option?.content}"
            tv_report_reason?.text = "附加理由：${itemData.reason}"
            // TextUtils.isEmpty is true for both null and "", so the reason line is hidden
            // whenever no extra reason was given, and the label set just above it is then not
            // seen.
            tv_report_reason?.visibility = if (TextUtils.isEmpty(itemData.reason)) View.GONE else View.VISIBLE
        }

        override fun switchTheme(themeValue: TypedValue) {
            super.switchTheme(themeValue)
        }
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        // The cast holds only because onCreateItemViewHolder always returns this holder type.
        val viewHolder = holder as GroupReportGuysListViewHolder
        val itemData = getItem(position)
        viewHolder.renderView(itemData)

        // The listener keeps the bind-time position and calls getItem(position) again when tapped,
        // so it reads whichever item sits at that index at click time, which need not be the
        // itemData rendered above.
        viewHolder.tv_report_people_name?.setOnClickListener {
            BusinessBus.post(context, "user/UserCenterActivity",
                ParseUtil2.longToString(getItem(position).user?.id)
            )
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        val rootView = LayoutInflater.from(parent?.context).inflate(
            R.layout.item_group_report_guys_list,
            parent, false)
        return GroupReportGuysListViewHolder(rootView)
    }
}
