/*
 * Serializable record of a joined group, with its description, image, update flag and unread
 * count.
 */
package com.sybevik.jianshu.core.http.models.group

import java.io.Serializable

class GroupJoinedModel : Serializable {
    var desc: String? = null
    var has_update: Boolean = false// 是否有更新
    var id: Long = 0
    var image: String? = null
    var last_updated_at: Long = 0
    var name: String? = null
    var unread_count: Int = 0
}
