/*
 * Serializable record of a followed group, with its unread count and a summary of its latest post.
 */
package com.sybevik.jianshu.core.http.models.group

import java.io.Serializable

class GroupFollowedModel : Serializable {
    var id: Long = 0
    var image: String? = null
    var last_updated_at: Long = 0
    var name: String? = null
    var unread_count: Int = 0
    var slug: String = ""
    var latest_post_desc_abbr: String = ""
}
