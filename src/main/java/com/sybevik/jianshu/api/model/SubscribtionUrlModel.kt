/*
 * Serves two subscription routes, with and without a type segment, through one executor. A
 * signed-out user gets the common-login request posted to the business bus. A signed-in user gets
 * the subscription screen. That screen receives the URI's full path rather than params, so any
 * type value arrives inside the path string.
 */
package com.sybevik.jianshu.api.model

import android.app.Activity
import android.content.Context
import android.net.Uri

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.subscribe.SubscribeActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

import java.util.ArrayList

import jianshu.foundation.bus.BusinessBus

class SubscribtionUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(context, "login/callCommonLoginActivity")
        } else {
            // The cast means this branch needs an Activity context. A null URI passes a null path.
            SubscribeActivity.start(context as Activity, dataUri?.path)
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_SUBSCRIPTIONS = "/subscriptions/"
        @UrlRouteField
        const val FORMAT_SUBSCRIPTIONS_TYPE = "/subscriptions/:type"
    }
}
