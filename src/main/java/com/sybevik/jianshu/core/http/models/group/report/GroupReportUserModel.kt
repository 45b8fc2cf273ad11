/*
 * Serializable record of one group report: its ids, state and creation time, the linked group and
 * user, the chosen action, and a reason that starts empty.
 */
package com.sybevik.jianshu.core.http.models.group.report

import java.io.Serializable

class GroupReportUserModel : Serializable {
    var id: Long = 0
    var parent_id: Long = 0
    var state: String? = null
    var created_at: Long = 0
    var group: GroupReportModel.GroupModel? = null
    var user: GroupReportModel.UserModel? = null
    var action_option: GroupReportActionTypeModel? = null
    var reason: String = ""
}
