/*
 * Opens the comment detail screen for links that end in a numeric comment id.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import jianshu.foundation.bus.BusinessBus

class NoteCommentUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // Both routes open a comment. For /p/abc/comments/42/ the groups are [abc,
        // 42], and the last group, 42, is the comment id.
        if (groups.isNotEmpty()) {
            // A last group that is not a valid Long, such as 42a, leaves commentId null, and no
            // screen opens.
            val commentId = groups.last().toLongOrNull()
            if (commentId != null) {
                // The context is cast to Activity, and null is passed as the final bus argument,
                // after the id.
                BusinessBus.post(context as Activity, "article/ArticleCommentDetailActivity", commentId, null)
            }
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_COMMENTS = "/comments/:id/"

        @UrlRouteField
        const val FORMAT_P_COMMENTS = "/p/:slug/comments/:id/"
    }
}
