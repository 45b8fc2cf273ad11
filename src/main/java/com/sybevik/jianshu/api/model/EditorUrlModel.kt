/*
 * Handles the /editor/ link by posting a new-article action to the bus, and ignores the groups and
 * the uri.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import jianshu.foundation.bus.BusinessBus

class EditorUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // The context is cast to Activity, so this route fails when it is started from a
        // non-activity context.
        BusinessBus.post(context as Activity, "editor/launch_for_new_article")
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_EDITOR = "/editor/"
    }
}
