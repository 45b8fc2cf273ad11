/*
 * Sends four user-page URL shapes, the short "/u/" form and three "/users/" forms, to one
 * user-center screen. Each shape has the slug as its only parameter, so params[0] is the slug
 * whichever shape matched. The trace message is passed along to the screen. A missing or empty
 * slug opens nothing, but true is still returned.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

import java.util.ArrayList

class UserUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        if (params.isNotEmpty() && params[0].isNotEmpty()) {
            // The cast means every user-page route needs an Activity context.
            UserCenterActivity.startWithTrace(context as Activity, params[0], from);
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_USER_EXTREMELY_SIMPLIFIED = "/u/:slug/"
        @UrlRouteField
        const val FORMAT_USER_LATEST_ARTICLES = "/users/:slug/latest_articles/"
        @UrlRouteField
        const val FORMAT_USER_ORIGINAL = "/users/:slug/"
        @UrlRouteField
        const val FORMAT_USER_TIMELINE = "/users/:slug/timeline/"
    }
}
