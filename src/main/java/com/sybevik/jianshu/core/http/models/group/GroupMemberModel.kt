/*
 * Serializable member record whose fields are all nullable, so absent values stay null instead of
 * taking a default.
 */
package com.sybevik.jianshu.core.http.models.group

import com.sybevik.jianshu.core.http.models.UserRB
import java.io.Serializable

data class GroupMemberModel(var id: Long?, var group_id: Long?, var group_role: Int?, var user: UserRB?, var last_visit_time:Long?): Serializable
