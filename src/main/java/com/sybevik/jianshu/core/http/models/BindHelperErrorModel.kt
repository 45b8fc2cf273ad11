/*
 * Serializable; the target id is non-null and defaults to 0, while token and nickname may be null.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class BindHelperErrorModel : Serializable {
    /**
     * 要绑定的人的id
     */
    var target_user_id: Long = 0

    /**
     * 对应要绑定人的token
     */
    var token: String? = ""

    /**
     * 要绑定人的昵称
     */
    var target_user_nickname: String? = ""
}
