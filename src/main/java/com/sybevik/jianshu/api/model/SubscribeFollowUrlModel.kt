/*
 * Opens a user's pushing-detail screen for the subscription-users route, using the first path
 * parameter as the slug. It returns false, meaning not handled, when there are no parameters or
 * the slug is empty. It returns true only after the screen is started.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.ui.subscribe.main.UserPushingDetailActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

import java.util.ArrayList

class SubscribeFollowUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        var url = false
        // Checked before indexing, so params[0] below cannot throw on an empty list.
        if (params.isEmpty()) {
            return false
        }
        val slug = params[0]

        if (slug.isNotEmpty()) {
            // The remaining arguments are always two nulls and false for this route.
            UserPushingDetailActivity.start(context, slug, null, null, false)
            url = true
        }

        return url
    }

    companion object {

        @UrlRouteField
        const val FORMAT_SUBSCRIPTION_USERS = "/subscription-users/:slug/"
    }
}
