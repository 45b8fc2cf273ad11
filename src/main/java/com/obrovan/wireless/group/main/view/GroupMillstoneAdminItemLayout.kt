/*
 * Shows a group's admin history as GroupStuffItemLayout rows inside group_admin_member, with one
 * row marked empty when the history is null or empty. setData also sets up a "more" link that is
 * visible only when the group reports more than three history entries. Clicking the link opens the
 * admin list for the group's slug.
 */
package com.obrovan.wireless.group.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sybevik.jianshu.core.http.models.GroupAdminister
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.GroupStuffInfo
import com.obrovan.group.R
import com.obrovan.wireless.group.main.activity.GroupAdminListActivity

class GroupMillstoneAdminItemLayout @JvmOverloads constructor(var mContext: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(mContext, attributes, defStyleAttr) {

    fun addManagers(adminHistory: List<GroupAdminister>?) {
        // Only a non-null, non-empty list adds real rows.
        if (adminHistory?.isEmpty() == false) {
            adminHistory?.forEach {
                addManager(it)
            }
        } else {
            addManager(null, _lastItem = true)
        }
    }

    private fun addManager(administerHistory: GroupAdminister? = null, _lastItem: Boolean = false) {
        val layout = GroupStuffItemLayout(mContext)


        // Admin rows use 1003, whereas the manager list uses 1004.
        layout.mFromType = 1003

        layout.setData(GroupStuffInfo.toGroupStuffModel(administerHistory), isEmpty = _lastItem, type = GroupStuffInfo.GroupType.ADMIN to false)

        findViewById<LinearLayout>(R.id.group_admin_member).addView(layout)
    }

    fun setData(groupInfo: GroupInfoResp?) {
        findViewById<TextView>(R.id.group_more_admin).run {
            // A missing count counts as 0, and the test is strictly greater than 3, so a count of
            // exactly 3 keeps the link hidden.
            visibility = if (groupInfo?.admin_histories_count ?: 0 > 3) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The listener is set even while the link is hidden, and it uses the groupInfo passed
            // to this setData call.
            setOnClickListener {
                GroupAdminListActivity.launch(mContext, groupInfo?.slug ?: "")
            }
        }
        // Rows are appended to what the container already holds; nothing is cleared first.
        addManagers(groupInfo?.admin_histories)
    }
}
