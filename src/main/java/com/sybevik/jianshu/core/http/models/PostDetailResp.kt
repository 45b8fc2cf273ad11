/*
 * Holds the detail of one post with its author, topic, group, flags, counts and comments, in
 * nullable mutable fields that any caller may overwrite after building it; being Serializable, it
 * can be written with Java serialization.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

/**
 * Every argument but fromPage must be passed, since only fromPage has a default, a fixed non-null
 * string. Equality and hashCode cover all fields, including the mutable comments list. Serializing
 * fails at runtime if any nested non-null value is not itself Serializable.
 */
data class PostDetailResp(
    var id: Long?,
    var sorted_id: Long?,
    var slug: String?,
    var title: String?,
    var content: String?,
    var images_count: Int?,
    var comments_count: Int?,
    var featured_comments_count: Int?,
    var likes_count: Int?,
    var published_at: Long?,
    var images: List<ArticleComment.MutiStatusImageModel>?,
    var is_liked: Boolean?,
    var created_at: Long?,
    var is_hot: Boolean?,
    var is_best: Boolean?,
    var is_top: Boolean?,
    var is_new: Boolean?,
    var user: UserRB?,
    var topic: TopicModel?,
    var group: GroupInfoResp?,
    var is_following_user: Boolean?,
    var is_followed_by_user: Boolean?,
    var commentable: Boolean?,
    var hide: Boolean?,
    var author_silenced: Boolean?,
    var author_banished: Boolean?,
    var has_more: Boolean?,
    var locked: Boolean?,
    var comments: MutableList<ArticleComment>?,
    var fromPage: String? = "其他"
) : Serializable
