/*
 * Handles "/users/:id/following/" with the same follow-list screen as the followers route, taking
 * the first path parameter as the user id. It passes true as the third argument. A missing or
 * empty id opens nothing, and true is returned regardless.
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

class UserFollowingUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        if (params.isNotEmpty() && params[0].isNotEmpty()) {
            UserFollowingActivity.start(context as Activity, params[0], true)
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_USERS_FOLLOWING = "/users/:id/following/"
    }
}
