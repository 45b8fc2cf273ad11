/*
 * Describes one punishment record for a group member and exposes it through IPunishModel, with
 * each null field replaced by a fixed default. getActionText maps the two known group_action codes
 * to their undo labels. getPostId always returns -1 because this class has no post field.
 */
package com.sybevik.jianshu.core.http.models.group

import com.sybevik.jianshu.core.http.models.UserRB
import java.io.Serializable

data class PunishUserModel(
        var id: Long?,
        var created_at: Long?,
        var by_system: Boolean?,
        // the getter is renamed so it does not clash with getOperator(): String
        @get:JvmName("getOperatorUser")
        var operator: UserRB?,
        var user: UserRB?,
        var group_action: Int?,
        var action_text: String?) : IPunishModel, Serializable {

    companion object {
        const val ACTION_SILENCE_USER = 11          //立即解禁(禁言用户的解除禁言也是这个action)
        const val ACTION_BLOCK_USER = 13            //取消拉黑
    }

    override fun getActionDesc(): String {
        return action_text ?: ""
    }

    override fun getActionText(): String {
        // Any other code, including null, yields an empty label.
        return when (group_action) {
            ACTION_SILENCE_USER -> "立即解禁"
            ACTION_BLOCK_USER -> "取消拉黑"
            else -> ""
        }
    }

    override fun getOperator(): String {
        return operator?.nickname ?: ""
    }

    override fun getTitle(): String {
        return user?.nickname ?: ""
    }

    override fun getPunishAction(): Int {
        // A null action becomes -1, which matches neither action constant.
        return group_action ?: -1
    }

    override fun isBySystem(): Boolean {
        return by_system ?: false
    }

    /**
     * A null id becomes -1, while a null time in getTime becomes 0.
     */
    override fun getPunishId(): Long {
        return id ?: -1
    }

    override fun getPunishUser(): UserRB? {
        return user
    }

    override fun getTime(): Long {
        return created_at ?: 0L
    }

    override fun getPostId(): Long {
        return -1L
    }
}
