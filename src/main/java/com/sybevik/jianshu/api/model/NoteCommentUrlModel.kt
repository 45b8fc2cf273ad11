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
        // Only the two-capture route opens a comment. For /p/abc/comments/42/ the groups are [abc,
        // 42], and 42 is the comment id.
        if (groups.isNotEmpty() && groups.size >= 2) {
            val commentId = groups[1].toLong()
            BusinessBus.post(context as Activity, "article/ArticleCommentDetailActivity", commentId, null)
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
