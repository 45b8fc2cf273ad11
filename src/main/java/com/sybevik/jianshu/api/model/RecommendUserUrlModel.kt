/*
 * Handles the recommended-users route. A signed-out user gets the common-login request posted to
 * the business bus. A signed-in user gets the user-or-subject recommendation screen. The URI and
 * path parameters are ignored, and the call always reports success.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendUserOrSubjectActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField

import java.util.ArrayList

import jianshu.foundation.bus.BusinessBus

class RecommendUserUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(context, "login/callCommonLoginActivity")
        } else {
            // The second argument is the fixed value 1 on every call from this route.
            RecommendUserOrSubjectActivity.start(context, 1)
        }
        return true
    }

    companion object {
        @UrlRouteField
        const val FORMAT_RECOMMENDATIONS_USERS = "/recommendations/users"
    }
}
