/*
 * Opens a group's main page from a /g/:slug link, passing the captured slug and the source of the
 * trace event.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import com.obrovan.wireless.group.main.activity.GroupMainPageActivity

class GroupHomeUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // Both an empty group list and an empty slug skip the launch, yet true is still returned.
        if (groups.isNotEmpty() && !groups[0].isEmpty()) {
            // When from.source is null, a fixed fallback label is passed, so the page always
            // receives a non-null source.
            GroupMainPageActivity.launch(context as Activity, groups[0], from.source ?: "其他")
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_GROUP = "/g/:slug"
    }
}
