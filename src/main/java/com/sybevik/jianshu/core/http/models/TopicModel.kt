/*
 * Serializable topic record whose fields are all nullable and default to null, except image, which
 * defaults to an empty string; the companion holds two state string constants.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

data class TopicModel (var id: Long? = null,
                           var slug:String? = null,
                           var name: String? = null,
                           var intro: String? = null,
                           var count: Int? = null,
                           var user: UserRB? = null,
                           var group: GroupInfoResp? = null,
                           var image: String? = "") : Serializable {
    companion object {
        const val STATE_ACTIVE = "active"
        const val STATE_CLOSED = "closed"
    }
}
