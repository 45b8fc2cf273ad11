/*
 * Opens a post detail page from a /gp/:slug link, passing the slug and the source of the trace
 * event.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import com.obrovan.wireless.post.activity.PostDetailActivity

class PostDetailUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // Both an empty group list and an empty slug skip the launch; true is returned either way.
        if (groups.isNotEmpty() && !groups[0].isEmpty()) {
            // The context is cast to Activity, and a null source is replaced by a fixed fallback
            // label.
            PostDetailActivity.launch(context as Activity, groups[0], from.source ?: "其他")
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_POST_DETAIL = "/gp/:slug"
    }
}
