/*
 * Serializable summary of a recommended group, with its counts, subscription flag and a list of
 * hot posts.
 */
package com.sybevik.jianshu.core.http.models.group

import java.io.Serializable

class GroupRecommendModel : Serializable {

    var id: Long = 0
    var isSubscribed: Boolean = false
    var slug: String = ""
    var name: String = ""
    var image: String = ""
    var members_count: Int? = 0
    var posts_count: Int? = 0
    /**
     * Starts as an empty list rather than null, so callers can iterate it without a null check.
     */
    var hotest_posts: ArrayList<HotPost> = ArrayList()
    var notice_count: Int? = 0

    open class HotPost : Serializable {
        var id: Long = 0
        /**
         * These flags are nullable, so null (absent) stays distinct from false.
         */
        var is_best: Boolean? = null
        var is_hot: Boolean? = null
        var is_new: Boolean? = null
        var is_top: Boolean? = null
        var slug: String = ""
        var title: String = ""
        var content: String = ""
    }
}
