/*
 * Serializable group entry with an unresolved report count and a rendingType that marks it as a
 * view-all row or a normal item.
 */
package com.sybevik.jianshu.core.http.models.group.report

import java.io.Serializable

class GroupUnresolvedReportModel : Serializable {
    var id: Long = 0
    var unresolved_counts: Long = 0
    var slug: String = ""
    var image: String = ""
    var name: String = ""
    // 1-查看全部本地渲染的item
    var rendingType: Int = 2
    var group_role: Int = 0

    /**
     * True only when group_role is 1 or 2, so the default role of 0 gives false.
     */
    val isGroupManager: Boolean
        get() = (group_role == 2 || group_role == 1)

    companion object {
        const val TYPE_VIEW_ALL = 1
        const val TYPE_NORMAL_ITEM = 2
    }
}
