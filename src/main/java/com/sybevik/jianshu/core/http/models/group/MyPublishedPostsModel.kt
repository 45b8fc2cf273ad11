/*
 * Models one published post, and a fresh instance can also be built from a PostDraftUIModel.
 * covert2 copies the draft's text, group fields, update time, topic and postDraftId. The class is
 * open, and UserPublishedPostModel overrides only impId.
 */
package com.sybevik.jianshu.core.http.models.group

import com.sybevik.jianshu.core.http.models.IStatisticsData
import com.sybevik.jianshu.core.http.models.TopicModel
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.sybevik.jianshu.core.http.models.group.post.PostDraftUIModel
import java.io.Serializable

open class MyPublishedPostsModel : Serializable, IStatisticsData {
    companion object {
        /**
         * id stays 0, and the counts, flags and images keep their defaults. A null draft topic
         * becomes an empty TopicModel because topic is non-null.
         */
        fun covert2(draft: PostDraftUIModel): MyPublishedPostsModel {
            val model = MyPublishedPostsModel()
            model.content = draft.postContent
            model.title = draft.postTitle
            // Writes into the MyGroupModel made by the field initializer rather than replacing it.
            model.group.id = draft.groupId
            model.group.slug = draft.groupSlug
            model.group.name = draft.groupTitle
            model.group.image = draft.groupIcon
            // For a draft, the last update time stands in as created_at.
            model.created_at = draft.updateAt
            model.topic = draft.topic ?: TopicModel()
            model.postDraftId = draft.postDraftId
            return model
        }
    }

    var id: Long = 0
    var slug: String? = ""
    var title: String? = ""
    var likes_count: Long = 0
    var group: MyGroupModel = MyGroupModel()
    var comments_count: Long = 0
    var is_hot: Boolean = false
    var is_top: Boolean = false
    var is_best: Boolean = false
    var is_new: Boolean = false
    var content: String? = ""
    var created_at: Long = 0      //发表时间
    var images: ArrayList<PostImageInfoModel> = ArrayList()
    var topic: TopicModel = TopicModel()
    var trackingData: TrackingData? = null
    var postDraftId: Long = 0
    //是否展示该文章的标志字段
    var self_hide: Boolean? = false

    /**
     * An id of 7 gives my_posts7. A post converted from a draft keeps id 0 and gives my_posts0.
     */
    override val impId: String
        get() = "my_posts$id"

    override val statisticsData: TrackingData?

        get() = trackingData

    override val clickUrls: List<String>?

        get() = null

    override val impUrls: List<String>?

        get() = null
}
