/*
 * Contract for URL route handlers; execute returns a Boolean result for each handled route.
 */
package com.sybevik.jianshu.api.excutor

import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import java.util.ArrayList

/**
 * 跳转URL统一管理
 * 所有跳转业务的URL
 */
interface IJSUrlExecutor {

    fun execute(context: Context, uri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean

    companion object {

        /**
         * Fields whose names start with this prefix hold route strings.
         */
        const val MODEL_ROUTES_STARTER = "FORMAT"
    }
}
