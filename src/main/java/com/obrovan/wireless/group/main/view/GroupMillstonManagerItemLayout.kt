/*
 * Fills the group_manager_member container with manager rows built from a group's manager history.
 * setData passes the managers to addManagers, which adds one GroupStuffItemLayout per manager.
 */
package com.obrovan.wireless.group.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.sybevik.jianshu.core.http.models.GroupManager
import com.sybevik.jianshu.core.http.models.GroupStuffInfo
import com.obrovan.group.R

class GroupMillstonManagerItemLayout @JvmOverloads constructor(var mContext: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(mContext, attributes, defStyleAttr) {


    fun addManagers(managerHistory: List<GroupManager>?) {
        // True only for a non-null, non-empty list; both null and empty lead to a single
        // placeholder row marked empty.
        if (managerHistory?.isEmpty() == false) {
            managerHistory?.forEach {
                addManager(it)
            }
        } else {
            addManager(null, _lastItem = true)
        }
    }

    /**
     * Each row gets mFromType 1004 and the MANAGER type paired with false, and rows are appended,
     * so each setData call adds its rows after any already shown.
     */
    private fun addManager(manager: GroupManager? = null, _lastItem: Boolean = false) {
        val layout = GroupStuffItemLayout(mContext)
        layout.mFromType = 1004
        layout.setData(GroupStuffInfo.toGroupStuffModel(manager), isEmpty = _lastItem, type = GroupStuffInfo.GroupType.MANAGER to false)
        findViewById<LinearLayout>(R.id.group_manager_member).addView(layout)
    }

    fun setData(groupInfo: GroupInfoResp?) {
        addManagers(groupInfo?.managers)
    }
}
