/*
 * Opens a topic homepage for the "/gt/:slug" route when the first path parameter is present and
 * non-empty. It passes the trace message's source to the screen, or "其他" when that source is null.
 * With no usable slug nothing opens, but true is still returned.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import com.obrovan.wireless.topic.activity.TopicHomepageActivity

import java.util.ArrayList

class TopicHomeUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        // data is either the whole parameter list or null; only data[0], the slug, is used below.
        val data = if (params.isNotEmpty() && params[0].isNotEmpty()) params else null
        if (data != null) {
            TopicHomepageActivity.start(context as Activity, data[0], from.source ?: "其他")
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_TOPIC_HOME_DETAIL = "/gt/:slug"
    }
}
