/*
 * Adapts one post punishment record to IPunishModel by turning its nullable constructor properties
 * into non-null answers. A missing id, post id or action becomes -1, a missing time becomes 0, the
 * system flag becomes false and missing text becomes empty.
 */
package com.sybevik.jianshu.core.http.models.group.post

import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.http.models.group.IPunishModel
import java.io.Serializable

data class PunishPostModel(
    var id: Long?,
    var created_at: Long?,
    var by_system: Boolean?,
    var operator: UserRB?,
    var post: PostDetailResp?,
    var group_action: Int?,
    var action_text: String?
) : IPunishModel, Serializable {
    override fun getActionDesc(): String  = this.action_text ?: ""

    /**
     * Only actions 1 and 5 get an undo label. Any other value, or null, gives an empty string.
     */
    override fun getActionText(): String  = when (this.group_action) {
            ACTION_HIDE_POST -> "取消隐藏"
            ACTION_FORBID_COMMENT_POST -> "允许回复"
            else -> ""
        }

    override fun getPostId(): Long  = this.post?.id ?: -1

    override fun getPunishAction(): Int  = this.group_action ?: -1

    override fun getPunishId(): Long  = this.id ?: -1

    override fun getPunishUser(): UserRB?  = null

    override fun getTime(): Long  = this.created_at ?: 0

    /**
     * Uses the title if it is non-empty, then the content if it is non-empty, then the fixed
     * placeholder. For example, title "" with content "abc" gives "abc".
     */
    override fun getTitle(): String  = if (this.post?.title != null && this.post?.title!!.length > 0) this.post?.title!! else if (this.post?.content != null && this.post?.content!!.length > 0) this.post?.content!! else "无标题"

    override fun isBySystem(): Boolean  = this.by_system ?: false

    // 操作者昵称，与返回 UserRB 的 operator 属性的 getter 同名但返回类型不同
    override fun getOperator(): String = this.operator?.nickname ?: ""

    companion object {
        const val ACTION_HIDE_POST = 1 // 隐藏文章
        const val ACTION_FORBID_COMMENT_POST = 5 // 禁止回复
    }
}
