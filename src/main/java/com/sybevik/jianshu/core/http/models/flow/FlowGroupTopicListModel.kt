/*
 * Flow item holding several group topics; flowId forwards sid, so a null sid gives a null
 * identifier.
 */
package com.sybevik.jianshu.core.http.models.flow

import com.sybevik.jianshu.core.http.models.TopicModel

import java.io.Serializable

class FlowGroupTopicListModel(var sid: String?, var group_topics: List<TopicModel>?) : Serializable, IFlowID {
    override val flowId: String?
        get() = sid
}
