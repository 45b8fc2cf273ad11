/*
 * Serializable group summary for the current user, with a joined flag, member and post counts, and
 * a nullable group role.
 */
package com.sybevik.jianshu.core.http.models.group

import java.io.Serializable

class MyGroupModel : Serializable {
    var id: Long = 0
    var current_user_joined: Boolean = false
    var members_count: Int = 0
    var posts_count: Int = 0
    var slug: String? = ""
    var name: String? = ""
    var image: String? = ""
    var group_role:Int? = 0
}
