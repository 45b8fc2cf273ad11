/*
 * Opens the follow-list screen for the followers route, using the first path parameter as the user
 * id. It passes false as the third argument, while the following route passes true to the same
 * screen. A missing or empty id opens nothing, but true is still returned.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.ui.user.userinfo.UserFollowingActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

import java.util.ArrayList

class UserFollowerUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        if (params.isNotEmpty() && params[0].isNotEmpty()) {
            UserFollowingActivity.start(context as Activity, params[0], false)
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_USERS_FOLLOWERS = "/users/:id/followers/"
    }
}
