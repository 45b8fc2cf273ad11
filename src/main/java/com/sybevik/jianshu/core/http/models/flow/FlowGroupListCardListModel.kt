/*
 * Flow item of titled group lists; flowId simply returns the mutable sid.
 */
package com.sybevik.jianshu.core.http.models.flow

import java.io.Serializable

class FlowGroupListCardListModel(var sid: String?, var items: List<FlowGroupListModel>?) : Serializable, IFlowID {
    override val flowId: String?
        get() = sid
}
