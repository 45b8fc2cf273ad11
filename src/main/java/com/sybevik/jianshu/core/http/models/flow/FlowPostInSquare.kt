/*
 * Flow item wrapping one post detail; its identifier is whatever sid currently holds.
 */
package com.sybevik.jianshu.core.http.models.flow

import com.sybevik.jianshu.core.http.models.PostDetailResp

import java.io.Serializable

class FlowPostInSquare(var sid: String?, var post: PostDetailResp?) : Serializable, IFlowID {
    override val flowId: String?
        get() = sid
}
