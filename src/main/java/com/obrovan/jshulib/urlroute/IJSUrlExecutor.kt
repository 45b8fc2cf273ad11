/*
 * Contract for a route target: it handles a parsed URI, the extracted parameters and
 * source-tracking data, and returns a Boolean result.
 */
package com.obrovan.jshulib.urlroute

import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage

interface IJSUrlExecutor {

    /**
     *
     * @param from 跳转来源的追踪信息
     */
    fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>,
                from: TraceEventMessage): Boolean
}
