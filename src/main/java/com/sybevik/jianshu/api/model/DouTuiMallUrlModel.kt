/*
 * Routes the /doutui_mall/ link either to the mall page or, for a signed-out user, to the login
 * screen through the business bus, and reports the link as handled in both cases.
 */
package com.sybevik.jianshu.api.model

import android.content.Context
import android.net.Uri
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.h5.ECMallActivity
import com.obrovan.jshulib.urlroute.IJSUrlExecutor
import com.obrovan.jshulib.urlroute.UrlRouteField
import jianshu.foundation.bus.BusinessBus

class DouTuiMallUrlModel : IJSUrlExecutor {
    override fun execute(context: Context, uri: Uri?, groups: ArrayList<String>, from: TraceEventMessage): Boolean {
        // The login state is checked on every call, so signing in does not reopen the mall; the
        // link has to be followed again.
        if (LoginChecker.isLoggedIn()) {
            ECMallActivity.start(context)
        } else {
            BusinessBus.post(context, "login/callCommonLoginActivity")
        }
        return true
    }
    companion object {
        @UrlRouteField
        const val FORMAT_EC_MALL = "/doutui_mall/"
    }
}
