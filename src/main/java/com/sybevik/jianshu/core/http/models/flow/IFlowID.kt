/*
 * Contract for flow items that expose a nullable identifier; the flow models shown return their
 * sid.
 */
package com.sybevik.jianshu.core.http.models.flow

interface IFlowID {
    val flowId: String?
}
