/*
 * Flow item for one group topic plus avatar strings; flowId returns sid unchanged, null included.
 */
package com.sybevik.jianshu.core.http.models.flow

import com.sybevik.jianshu.core.http.models.TopicModel

import java.io.Serializable

class FlowGroupTopicModel(var sid: String?, var group_topic: TopicModel?, var avatars: List<String>?) : Serializable, IFlowID {
    override val flowId: String?
        get() = sid
}
