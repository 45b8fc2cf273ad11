/*
 * Reports a flow ad request: nullable entity list, or error with trackId.
 */
package com.obrovan.jshulib.ad.listener

import com.sybevik.jianshu.core.http.models.ad.IADEntity

interface OnRequestFlowAdListener {
    fun onSuccess(response: List<IADEntity>?)

    fun onError(errorCode: Int, errorMsg: String?, trackId: String)
}
