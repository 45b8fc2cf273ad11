/*
 * Describes one group report: the target group, topic, post or comment, its state, a reason and
 * outcome flags such as a hidden post or a silenced author. The nested classes hold slim group,
 * post, comment, topic and user shapes, all serializable, so the whole tree serializes along with
 * the outer object. The type checks compare target_type against the companion strings.
 */
package com.sybevik.jianshu.core.http.models.group.report

import java.io.Serializable

class GroupReportModel : Serializable {
    var action_option: GroupReportActionTypeModel? = null
    var author_banished: Boolean = false
    var author_silenced: Boolean = false
    var children_count: Int = 0
    var comment_dismissed: Boolean = false
    var created_at: Long = 0
    var group: GroupModel? = null
    var id: Long = 0
    var post_hidden: Boolean = false
    var state: String? = null
    var target_group: GroupModel? = null
    var target_group_topic: TopicModel? = null
    var target_post: PostModel? = null
    var target_post_comment: PostCommentModel? = null
    /**
     * Defaults to empty, so both isReport checks stay false until a type is set.
     */
    var target_type: String = ""
    var user: UserModel? = null
    var reason: String = ""

    /**
     * 判断是否是举报文章
     */
    val isReportPost: Boolean
        get() = REPORT_TYPE_POST == this.target_type

    /**
     * 判断是否帖子评论
     */
    val isReportPostComment: Boolean
        get() = REPORT_TYPE_POST_COMMENT == this.target_type


    /**
     * Used for both group and target_group.
     */
    class GroupModel : Serializable {
        var image: String = ""
        var id: Long = 0
        var name: String = ""
        var slug: String = ""
    }

    class PostModel : Serializable {
        var id: Long = 0
        var content: String = ""
        var slug: String = ""
        var title: String = ""
        var user: UserModel? = null
    }

    class PostCommentModel : Serializable {
        var content: String = ""
        var id: Long = 0
        var image: String = ""
        /**
         * Nullable, and kept separate from images_count, which defaults to 0.
         */
        var images: List<String>? = null
        var images_count: Int = 0
        var liked: Boolean = false
        var parent_id: Long = 0
        var published_at: Long = 0
        var user: UserModel? = null
    }

    class TopicModel : Serializable {
        var count: Int = 0
        var id: Long = 0
        var name: String = ""
        var slug: String = ""
    }

    class UserModel : Serializable {
        var avatar: String = ""
        var id: Long = 0
        var nickname: String = ""
        var slug: String = ""
    }

    companion object {
        /**
         * These are var rather than const, so reassigning one changes what the isReport checks
         * match.
         */
        var REPORT_TYPE_POST = "post"//文章
        var REPORT_TYPE_POST_COMMENT = "post_comment"//评论
        var REPORT_TYPE_GROUP_TOPIC = "group_topic"//举报帖子
        var REPORT_TYPE_GROUP = "group"//举报组
    }
}
