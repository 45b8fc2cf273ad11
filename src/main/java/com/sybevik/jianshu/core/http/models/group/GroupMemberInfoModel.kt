/*
 * Serializable record of one member's role in a group, their on-duty flag and their user profile.
 */
package com.sybevik.jianshu.core.http.models.group

import com.sybevik.jianshu.core.http.models.group.report.GroupReportModel
import java.io.Serializable

class GroupMemberInfoModel : Serializable{
    var group_id = 0L
    var group_role = 0
    var id = 0L
    var on_duty: Boolean = false
    var user: GroupReportModel.UserModel? = null
}
