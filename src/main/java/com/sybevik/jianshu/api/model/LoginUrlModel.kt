/*
 * Maps the /login/ link to the bus action that starts login, without checking whether the user is
 * already signed in.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import jianshu.foundation.bus.BusinessBus

class LoginUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // The result of the post is ignored and true is returned regardless.
        BusinessBus.post(context, "login/start_login")
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_LOGIN = "/login/"
    }
}
