/*
 * Sends /notes/:slug/ and /p/:slug/ links to the article detail screen through the bus, forwarding
 * the slug and the original trace event.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import jianshu.foundation.bus.BusinessBus

class NoteUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // When there is no group, nothing is posted, but the link still counts as handled.
        if (groups.isNotEmpty()) {
            BusinessBus.post(context,
                    "article/callArticleDetailActivityFromUrlMatcher", groups[0],from)
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_NOTES = "/notes/:slug/"

        @UrlRouteField
        const val FORMAT_P = "/p/:slug/"
    }

}
