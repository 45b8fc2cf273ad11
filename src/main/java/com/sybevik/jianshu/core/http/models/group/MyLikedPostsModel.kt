/*
 * Holds one post's content, counts, flags, group, topic and images, and implements
 * IStatisticsData: impId combines a fixed prefix with the id, statisticsData returns the stored
 * trackingData, and both URL lists are null.
 */
package com.sybevik.jianshu.core.http.models.group

import com.sybevik.jianshu.core.http.models.IStatisticsData
import com.sybevik.jianshu.core.http.models.TopicModel
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import java.io.Serializable

class MyLikedPostsModel : Serializable, IStatisticsData {
    var id: Long = 0
    var title: String? = ""
    var likes_count: Long = 0
    var group: MyGroupModel = MyGroupModel()
    var comments_count: Long = 0
    var is_hot: Boolean = false
    var is_top: Boolean = false
    var is_best: Boolean = false
    var is_new: Boolean = false
    var content: String? = ""
    var created_at: Long = 0
    var images: ArrayList<PostImageInfoModel> = ArrayList()
    var topic: TopicModel = TopicModel()
    var trackingData: TrackingData? = null

    /**
     * With id 42 this gives user_liked_posts42; an id that was never set gives user_liked_posts0.
     */
    override val impId: String
        get() = "user_liked_posts$id"

    override val statisticsData: TrackingData?

        get() = trackingData

    override val clickUrls: List<String>?
        get() = null

    override val impUrls: List<String>?

        get() = null
}
