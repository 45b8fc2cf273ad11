/*
 * Opens the subscribed collections and notebooks screen, keyed by the first path parameter of
 * "/users/:id/subscriptions/". Unlike the follow routes, it passes the plain Context with no
 * Activity cast. A missing or empty id opens nothing, and true is returned either way.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.ui.user.userinfo.SubscribeCollectionsAndNotebooksActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

import java.util.ArrayList

class UserSubscritionUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        if (params.isNotEmpty() && params[0].isNotEmpty()) {
            SubscribeCollectionsAndNotebooksActivity.start(context, params[0])
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_USERS_SUBSCRIPTIONS = "/users/:id/subscriptions/"
    }
}
