/*
 * Holds one saved draft as a serializable set of mutable fields. Text fields start as empty
 * strings, and ids and timestamps start at zero.
 */
package com.sybevik.jianshu.core.http.models.group.post

import com.sybevik.jianshu.core.http.models.ImageEntity
import com.sybevik.jianshu.core.http.models.TopicModel
import java.io.Serializable

/**
 * 草稿箱item整合实体
 *
 */
class PostDraftUIModel : Serializable {
    var groupIcon: String? = ""
    var groupId: Long = 0 //发文对应的组id，（仅组文有对应groupId）
    var groupSlug: String? = ""
    var groupTitle: String? = ""
    var postContent: String? = ""
    var postDraftId: Long = 0 //发文组文的草稿id
    /**
     * The image list starts null rather than empty, and so does topic.
     */
    var postImageList: List<ImageEntity>? = null
    var postTitle: String? = ""
    var topic: TopicModel? = null
    var updateAt: Long = 0 //draft的上一次更新时间
    var userId: Long = 0 //自己当前的userId
    var useOriginal: Boolean = false
    var createFeed: Boolean = false
}
