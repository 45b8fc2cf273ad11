/*
 * Handles the bare recommendations route by opening the recommended-subscriptions screen for a
 * signed-in user. A signed-out user instead gets the common-login request posted to the business
 * bus. Nothing here reopens the original destination afterward.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri

import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.subscribe.addsubscribe.RecommendSubscribeActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor

import java.util.ArrayList

import jianshu.foundation.bus.BusinessBus

class RecommendUrlModel : IJSUrlExecutor {
    companion object {
        const val FORMAT_RECOMMENDATIONS = "/recommendations"
    }

    override fun execute(context: Context, dataUri: Uri?, params: ArrayList<String>, from: TraceEventMessage): Boolean {
        if (!LoginChecker.isLoggedIn()) {
            BusinessBus.post(context, "login/callCommonLoginActivity")
        } else {
            RecommendSubscribeActivity.start(context)
        }
        // Reports the URL as handled even when only login was requested.
        return true
    }
}
