/*
 * Flow item carrying recommended groups; flowId reads sid directly, so changing sid changes the
 * identifier.
 */
package com.sybevik.jianshu.core.http.models.flow

import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel

import java.io.Serializable

class FlowGroupCardListModel(var sid: String?, var groups: List<GroupRecommendModel>?) : Serializable, IFlowID {
    override val flowId: String?
        get() = sid
}
