/*
 * Button action code with optional text and url data.
 */
package com.sybevik.jianshu.core.http.models.flow

class MoreButtonObject : java.io.Serializable {

    var action: Int = 0

    var data: DataBean? = null

    /**
     * True only when action equals ACTION_JUMP_CLIENT; the default action 0 gives false, and
     * because that constant is a var, reassigning it changes the result for every instance.
     */
    val isJumpClient: Boolean
        get() = action == ACTION_JUMP_CLIENT

    class DataBean : java.io.Serializable {

        var text: String? = null
        var url: String? = null
    }

    companion object {

        var ACTION_JUMP_CLIENT = 2
    }
}
